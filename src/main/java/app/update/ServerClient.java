/*
 * Sends JSON POST requests and image downloads through a Volley queue. It uses an HTTPS stack from
 * SslConfig, or Volley's default stack when that returns null. URLs are baseUrl plus a fixed
 * script name or path, so setBaseUrl should run before any fetch. Results reach a ServerCallback,
 * and any exception the callback throws is swallowed. A downloaded bitmap is written as a PNG into
 * the app's private files under the given store name before the image callback fires.
 */
package app.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ServerClient {
    public Context context;
    public RequestQueue requestQueue = null;
    public String baseUrl = "";

    public ServerClient(Context context) {
        this.context = context;

        // Null here means the keystore setup failed, which selects the default stack below.
        SslHurlStack stack = SslConfig.createSslStack(context);
        try {
            // If queue creation throws, requestQueue stays null.
            if (stack != null)
                requestQueue = Volley.newRequestQueue(this.context, stack);
            else
                requestQueue = Volley.newRequestQueue(this.context);
        } catch (Exception ex) { }
    }

    public void cancelAll() {
        // The filter accepts every request, so all pending requests on this queue are cancelled.
        this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override public boolean apply(Request<?> request) {
                return true;
            }
        });
        // With the context cleared, a later writeBitmap fails inside its try and returns false.
        this.context = null;
    }

    // sends a JSON POST to url and invokes the appropriate callback
    public final void postJson(String url, JSONObject body, final int type, final ServerCallback callback) {
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Exceptions thrown by the callback are caught so they never reach Volley's
                // delivery code.
                try { callback.onJsonLoaded(response, type); } catch (Exception ex) { }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try { callback.onJsonFailed(type); } catch (Exception ex) { }
                Log.d("ERROR", error.toString());
            }
        });

        requestQueue.add(jsonReq);
    }

    public void fetchListVersion(String app, final ServerCallback callback) {
        String url = baseUrl + "getapplistversion.php";
        JSONObject jso = new JSONObject();
        try {
            jso.put("appId", app);
            // Version responses arrive tagged TYPE_NONE (0), so the callback can tell them from
            // list responses.
            postJson(url, jso, ServerCallback.TYPE_NONE, callback);
        } catch (Exception ex) { }
    }

    public void fetchAppList(String app, final ServerCallback callback) {
        String url = baseUrl + "getapplistitems.php";
        JSONObject jso = new JSONObject();
        try {
            jso.put("appId", app);
            // List responses arrive tagged TYPE_APP_LIST.
            postJson(url, jso, ServerCallback.TYPE_APP_LIST, callback);
        } catch (Exception ex) { }
    }

    public void downloadImage(String filepath, final String storename, final ServerCallback callback) {
        // The full URL is baseUrl followed by filepath. Max width and height of 0 request the
        // image at its decoded size, and a null config uses the default decode config.
        ImageRequest imgReq = new ImageRequest(baseUrl + filepath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A failed save reports onImageFailed and returns, so onImageLoaded fires only
                // after the file has been written.
                if (!saveImage(ServerClient.this, storename, bitmap)) {
                    try { callback.onImageFailed(storename, filepath, ServerCallback.TYPE_IMAGE); } catch (Exception ex) { }
                    return;
                }

                try { callback.onImageLoaded(storename, filepath, ServerCallback.TYPE_IMAGE); } catch (Exception ex) { }
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try { callback.onImageFailed(storename, filepath, ServerCallback.TYPE_IMAGE); } catch (Exception ex) { }
                Log.d("ERROR", error.toString());
            }
        });

        requestQueue.add(imgReq);
    }

    public static boolean saveImage(ServerClient c, String filename, Bitmap bmp) {
        // Static entry point used by the response listener, delegating to the instance writer.
        return c.writeBitmap(filename, bmp);
    }

    public final boolean writeBitmap(String filename, Bitmap bmpStream) {
        FileOutputStream out = null;

        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmpStream.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) { e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning false from finally replaces a true result when closing fails.
                return false;
            }
        }

        return true;
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }
}
