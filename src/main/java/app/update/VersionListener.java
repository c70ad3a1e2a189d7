/*
 * Receives a version response or failure, tagged with the request's type code.
 */
package app.update;

import org.json.JSONObject;

public interface VersionListener {
    int NONE = 0;

    void onVersionReceived(JSONObject json, int type);
    void onVersionFailed(int type);
}
