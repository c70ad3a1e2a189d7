package app.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import c6.m_2;
import c6.n_2;
import c6.o_2;
import c6.t_2;

import d6.j_2;
import d6.k_2;
import d6.s_2;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Sends list and image requests relative to baseUrl and reports the results through a
 * ServerCallback.
 */
public class ServerClient {
    public Context context;
    public n_2 requestQueue = null;
    public String baseUrl = "";

    public ServerClient(Context context) {
        this.context = context;

        // createSslStack returns null on any failure, and the queue is then built without a stack.
        // An exception here leaves requestQueue null.
        j_2 stack = SslConfig.createSslStack(context);
        try {
            if (stack != null)
                requestQueue = s_2.b(this.context, stack);
            else
                requestQueue = s_2.a(this.context);
        } catch (Exception ex) { }
    }

    public void cancelAll() {
        // The filter accepts every request, so all queued requests are cancelled. After this,
        // context is null, and writeBitmap depends on it.
        this.requestQueue.c(new n_2.b_2() {
            @Override public boolean a(m_2<?> request) {
                return true;
            }
        });
        this.context = null;
    }

    // sends a JSON POST to url and invokes the appropriate callback
    public final void postJson(String url, JSONObject body, final int type, final ServerCallback callback) {
        // Callback exceptions are caught so that a failing handler cannot escape the response
        // path.
        d6.m_2 jsonReq = new d6.m_2(1, url, body, new o_2.b_2<JSONObject>() {
            @Override
            public void b(JSONObject response) {
                try { callback.onJsonLoaded(response, type); } catch (Exception ex) { }
            }
        }, new o_2.a_2() {
            @Override
            public void c(t_2 error) {
                try { callback.onJsonFailed(type); } catch (Exception ex) { }
                Log.d("ERROR", error.toString());
            }
        });

        requestQueue.a(jsonReq);
    }

    public void fetchListVersion(String app, final ServerCallback callback) {
        String url = baseUrl + "getapplistversion.php";
        JSONObject jso = new JSONObject();
        try {
            jso.put("appId", app);
            postJson(url, jso, ServerCallback.TYPE_NONE, callback);
        } catch (Exception ex) { }
    }

    public void fetchAppList(String app, final ServerCallback callback) {
        String url = baseUrl + "getapplistitems.php";
        JSONObject jso = new JSONObject();
        try {
            jso.put("appId", app);
            postJson(url, jso, ServerCallback.TYPE_APP_LIST, callback);
        } catch (Exception ex) { }
    }

    /**
     * filepath is appended to baseUrl for the request, and storename names the private file the
     * PNG is written to. A failed save is reported through onImageFailed.
     */
    public void downloadImage(String filepath, final String storename, final ServerCallback callback) {
        k_2 imgReq = new k_2(baseUrl + filepath, new o_2.b_2<Bitmap>() {
            @Override
            public void b(Bitmap bitmap) {
                if (!saveImage(ServerClient.this, storename, bitmap)) {
                    try { callback.onImageFailed(storename, filepath, ServerCallback.TYPE_IMAGE); } catch (Exception ex) { }
                    return;
                }

                try { callback.onImageLoaded(storename, filepath, ServerCallback.TYPE_IMAGE); } catch (Exception ex) { }
            }
        }, 0, 0, null, new o_2.a_2() {
            @Override
            public void c(t_2 error) {
                try { callback.onImageFailed(storename, filepath, ServerCallback.TYPE_IMAGE); } catch (Exception ex) { }
                Log.d("ERROR", error.toString());
            }
        });

        requestQueue.a(imgReq);
    }

    public static boolean saveImage(ServerClient c, String filename, Bitmap bmp) {
        return c.writeBitmap(filename, bmp);
    }

    /**
     * Writes a PNG; the quality of 100 is ignored because PNG is lossless. Returns false if
     * opening, compressing or closing throws.
     */
    public final boolean writeBitmap(String filename, Bitmap bmpStream) {
        FileOutputStream out = null;

        try {
            out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            bmpStream.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) { e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure on close also yields false, even after a successful write.
                return false;
            }
        }

        return true;
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }
}
