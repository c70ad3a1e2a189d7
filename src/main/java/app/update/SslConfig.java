/*
 * Builds a Volley HTTPS stack whose TLS context takes both trust anchors and client key material
 * from a BKS keystore in the app assets. It pairs this with a hostname check tied to a fixed
 * server address. createSslStack returns null on any failure, and both network clients treat null
 * as the signal to use Volley's default stack.
 */
package app.update;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class SslConfig {
    public static final String SERVER_URL = "https://203.0.113.10";

    public static final String KEYSTORE_FILE = "drkupdate.bks";
    public static final String KEYSTORE_PASSWORD = "YOUR_KEYSTORE_PASSWORD";

    public static HostnameVerifier hostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                HttpsURLConnection.getDefaultHostnameVerifier();
                return SERVER_URL.equalsIgnoreCase("https://" + host);
            }
        };
    }

    public static SslHurlStack createSslStack(Context context) {
        try {
            // initialize KeyStore
            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream in = null;
            char[] password = KEYSTORE_PASSWORD.toCharArray();

            context.getClass().getClassLoader();
            in = context.getAssets().open(KEYSTORE_FILE);

            // load certificates to KeyStore
            trustStore.load(in, password);

            // close input stream
            in.close();

            SSLContext ctx = SSLContext.getInstance("TLS");
            // The same keystore and password feed both factories, so it must hold the client key
            // as well as the trusted certificates.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");

            kmf.init(trustStore, password);
            tmf.init(trustStore);

            // A null SecureRandom lets the platform choose its default source.
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            // create client stack
            return new SslHurlStack(null, ctx.getSocketFactory(), hostnameVerifier());
        } catch (Exception ex) {
        }

        // Reached when any step above throws, for example when the asset is missing or the
        // password does not match.
        return null;
    }
}
