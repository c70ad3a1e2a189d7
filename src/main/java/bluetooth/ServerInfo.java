/*
 * Holds one engine reference, set by the constructor, for whoever receives this handle.
 */
package bluetooth;

import app.config.CyririxEngine;

/**
 * The screen's handle for a Wi-Fi Direct peer search, passed to PeerController.startDiscovery.
 */
public class ServerInfo {

    public CyririxEngine engine = null;

    public ServerInfo(CyririxEngine engine) {
        this.engine = engine;
    }
}
