/*
 * Extends Volley's URL connection stack so that every HTTPS connection it opens uses the given
 * host name verifier, together with the socket factory passed to the base constructor. Plain HTTP
 * connections are returned unchanged.
 */
package app.update;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Volley's HurlStack with a host name verifier for its HTTPS connections; Volley's own
 * constructors take only the socket factory.
 */
public class SslHurlStack extends HurlStack {
    public final HostnameVerifier hostnameVerifier;

    public SslHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        super(urlRewriter, sslSocketFactory);
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // The verifier is set on each new connection after the base class creates it and before it
        // is returned for the request.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
        return connection;
    }
}
