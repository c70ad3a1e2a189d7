package app.update;

import android.content.Context;
import android.util.Log;

import c6.m_2;
import c6.n_2;
import c6.o_2;
import c6.t_2;

import d6.j_2;
import d6.s_2;

import org.json.JSONObject;

/**
 * Version-only counterpart of ServerClient that reports through a VersionListener.
 */
public class VersionClient {
    public Context context;
    public n_2 requestQueue = null;
    public String baseUrl = "";

    public VersionClient(Context context) {
        this.context = context;

        // Without an SSL stack the queue is built without one. An exception here leaves
        // requestQueue null.
        j_2 stack = SslConfig.createSslStack(context);
        try {
            if (stack != null)
                this.requestQueue = s_2.b(this.context, stack);
            else
                this.requestQueue = s_2.a(this.context);
        } catch (Exception ex) { }
    }

    /**
     * Cancels every queued request, then drops the context.
     */
    public void cancelAll() {
        this.requestQueue.c(new n_2.b_2() {
            @Override public boolean a(m_2<?> request) {
                return true;
            }
        });
        this.context = null;
    }

    // sends a JSON POST to url and invokes the appropriate callback
    public final void postJson(String url, JSONObject body, final int type, final VersionListener listener) {
        // Listener exceptions are caught so they cannot escape the response handlers.
        d6.m_2 jsonReq = new d6.m_2(1, url, body, new o_2.b_2<JSONObject>() {
            @Override
            public void b(JSONObject response) {
                try { listener.onVersionReceived(response, type); } catch (Exception ex) { }
            }
        }, new o_2.a_2() {
            @Override
            public void c(t_2 error) {
                try { listener.onVersionFailed(type); } catch (Exception ex) { }
                Log.d("ERROR", error.toString());
            }
        });

        requestQueue.a(jsonReq);
    }

    public void fetchListVersion(String app, final VersionListener listener) {
        // The path is appended to baseUrl as-is, and baseUrl is empty until setBaseUrl is called.
        String url = baseUrl + "getapplistversion.php";
        JSONObject jso = new JSONObject();
        try {
            jso.put("appId", app);
            postJson(url, jso, VersionListener.NONE, listener);
        } catch (Exception ex) { }
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }
}
