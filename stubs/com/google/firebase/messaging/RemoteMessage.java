// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, not served by
// any registry): a message read from the extras it came with. "from" is the sender; the data
// payload is every other string extra except the reserved google./gcm. keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.")
                    && !key.startsWith("gcm.") && !key.equals("collapse_key")
                    && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
