// Stand-in for the theme server CallShowService.HOST (https://callshow-api.example/): its lists
// xuancai.cc, v2hottheme.cc, v2newtheme.cc, v2rectheme.cc, self_app_recommend.cc and the theme
// videos/images they name (http://callshow-api.example/...). It serves the files of a data folder
// (stubs/themes by default) on 127.0.0.1, both ways the app asks:
// - http: as the app's HTTP proxy (http.proxyHost/http.proxyPort), so a request arrives as
//   "GET http://callshow-api.example/media/x.png" and is answered with <data>/media/x.png;
// - https: as its HTTPS proxy (https.proxyHost/https.proxyPort), which answers CONNECT and carries
//   the tunnel to an HTTPS server with the certificate of a PKCS12 keystore (the build makes one
//   for callshow-api.example, target/callshow-api.p12, password changeit, and trusts only it).
// Standalone: java stubs/server/ThemeServer.java [dataDir] [port] [keystore]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ThemeServer {

    /**
     * Starts serving dataDir on 127.0.0.1:port (0 = any free port) and returns the server;
     * getAddress().getPort() is the port in use. Requests run one at a time on the server's thread.
     */
    public static HttpServer start(String dataDir, int port) throws IOException {
        final Path root = Paths.get(dataDir).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
        return server;
    }

    /**
     * Starts the https side for dataDir: an HTTPS server with the keystore's certificate, behind a
     * proxy on 127.0.0.1:port (0 = any free port) that answers CONNECT. Returns the proxy's port.
     */
    public static int startTls(String dataDir, int port, String keystore, String password) throws Exception {
        final Path root = Paths.get(dataDir).toAbsolutePath().normalize();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", exchange -> serve(root, exchange));
        https.start();
        final int httpsPort = https.getAddress().getPort();
        final ServerSocket proxy = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, httpsPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return proxy.getLocalPort();
    }

    /** Reads the CONNECT request up to its empty line, answers 200, then copies both ways. */
    private static void tunnel(Socket client, int httpsPort) {
        try (Socket app = client; Socket https = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
            InputStream in = app.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) return;
                last = (last << 8) | b;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(in, https));
            up.start();
            copy(https.getInputStream(), app);
            up.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = root.resolve(path == null ? "" : path.replaceFirst("^/+", "")).normalize();
        try {
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".cc") || name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : System.getProperty("themes.dir", "stubs/themes");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("themes.port", 0);
        HttpServer server = start(dir, port);
        System.out.println("Theme server: serving " + dir + " on 127.0.0.1:" + server.getAddress().getPort());
        if (args.length > 2) {
            System.out.println("Theme server (https): proxy on 127.0.0.1:" + startTls(dir, 0, args[2], "changeit"));
        }
    }
}
