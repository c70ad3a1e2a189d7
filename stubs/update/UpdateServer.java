/**
 * Stands in for the "more apps" update server that app.update.VersionClient and ServerClient ask
 * (SslConfig.SERVER_URL), which cannot be had: an HTTPS server on 127.0.0.1 that answers from the
 * files of one folder. getapplistversion.php answers {"result":"OK","version":"N"} with N the text
 * of the file "version", getapplistitems.php answers the file "applist.json", and any other path
 * the file of that name (the icons). It serves with the key of the app's key store drkupdate.bks,
 * which make-keystore.sh beside this file makes, so the app trusts it.
 */
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    public final File root;
    public final HttpsServer server;

    public UpdateServer(File root, InputStream keyStore, char[] password) throws Exception {
        this.root = root;
        KeyStore store = KeyStore.getInstance("BKS");
        store.load(keyStore, password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base URL the clients take through setBaseUrl. */
    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void answer(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.equals("getapplistversion.php")) {
            String version = new String(Files.readAllBytes(new File(root, "version").toPath()), StandardCharsets.UTF_8).trim();
            body = ("{\"result\":\"OK\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(root, path.equals("getapplistitems.php") ? "applist.json" : path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
