/*
 * Carries only the engine it was built with; BluetoothModule.enable accepts it but reads nothing
 * from it.
 */
package bluetooth;

import app.config.CyririxEngine;

/**
 * The screen's handle for enabling Bluetooth, passed to BluetoothModule.enable.
 */
public class BluetoothLink {

    public CyririxEngine engine = null;

    public BluetoothLink(CyririxEngine engine) {
        this.engine = engine;
    }
}
