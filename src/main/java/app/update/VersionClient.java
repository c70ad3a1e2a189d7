/*
 * Sends the list-version request as a JSON POST through its own Volley queue and reports the
 * response or failure to a VersionListener. It uses an HTTPS stack from SslConfig when one can be
 * built, otherwise Volley's default stack. URLs are formed from baseUrl, so setBaseUrl should run
 * before fetchListVersion.
 */
package app.update;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class VersionClient {
    public Context context;
    public RequestQueue requestQueue = null;
    public String baseUrl = "";

    public VersionClient(Context context) {
        this.context = context;

        // A null stack means keystore setup failed, which selects the default stack.
        SslHurlStack stack = SslConfig.createSslStack(context);
        try {
            if (stack != null)
                this.requestQueue = Volley.newRequestQueue(this.context, stack);
            else
                this.requestQueue = Volley.newRequestQueue(this.context);
        } catch (Exception ex) { }
    }

    public void cancelAll() {
        // The filter accepts every request, so all pending requests on this queue are cancelled.
        this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override public boolean apply(Request<?> request) {
                return true;
            }
        });
        this.context = null;
    }

    // sends a JSON POST to url and invokes the appropriate callback
    public final void postJson(String url, JSONObject body, final int type, final VersionListener listener) {
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Listener exceptions are caught so they never reach Volley's delivery code.
                try { listener.onVersionReceived(response, type); } catch (Exception ex) { }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is reported before the error is logged.
                try { listener.onVersionFailed(type); } catch (Exception ex) { }
                Log.d("ERROR", error.toString());
            }
        });

        requestQueue.add(jsonReq);
    }

    public void fetchListVersion(String app, final VersionListener listener) {
        String url = baseUrl + "getapplistversion.php";
        JSONObject jso = new JSONObject();
        try {
            // If put throws, the exception is swallowed and no request is sent.
            jso.put("appId", app);
            // Responses arrive tagged NONE (0).
            postJson(url, jso, VersionListener.NONE, listener);
        } catch (Exception ex) { }
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }
}
