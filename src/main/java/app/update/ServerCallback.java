/*
 * Declares the callbacks that ServerClient reports to, passing back type codes so that one
 * listener can tell requests apart.
 */
package app.update;

import org.json.JSONObject;

public interface ServerCallback {
    int TYPE_NONE     = 0;
    int TYPE_APP_LIST = 1;
    int TYPE_IMAGE    = 1;

    /**
     * type is the value given to postJson: TYPE_NONE for version requests and TYPE_APP_LIST for
     * list requests.
     */
    void onJsonLoaded(JSONObject json, int type);
    void onJsonFailed(int type);
    void onImageLoaded(String filename, String remotepath, int type);
    void onImageFailed(String filename, String remotepath, int type);
    void onResultUnknown(int callId);
}
