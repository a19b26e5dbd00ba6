// Stand-in for the theme server CallShowService.HOST (http://callshow-api.example/): its lists
// xuancai.cc, v2hottheme.cc, v2newtheme.cc, v2rectheme.cc, self_app_recommend.cc and the theme
// videos/images they name. It serves the files of a data folder (stubs/themes by default) on
// 127.0.0.1; the app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so a request
// arrives as "GET http://callshow-api.example/v2hottheme.cc" and is answered with <data>/v2hottheme.cc.
// Standalone: java stubs/server/ThemeServer.java [dataDir] [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : System.getProperty("themes.dir", "stubs/themes");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("themes.port", 0);
        HttpServer server = start(dir, port);
        System.out.println("Theme server: serving " + dir + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
