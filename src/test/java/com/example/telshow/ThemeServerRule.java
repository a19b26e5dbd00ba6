package com.example.telshow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.rules.ExternalResource;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The theme server (CallShowService.HOST) in tests: local MockWebServers reached through the JVM
 * proxy properties, one for http and one for https (CONNECT). Both answer the last segment of a
 * path with its body in {@link #bodies} or {@link #images}, else 404.
 */
public class ThemeServerRule extends ExternalResource {

    /**
     * Keys are the last path segment only, so "/a/x.png" and "/x.png" get the same entry.
     */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** While it is open (count above 0), the server holds every answer. */
    public volatile CountDownLatch gate = new CountDownLatch(0);
    private final MockWebServer server = new MockWebServer();
    /** CallShowService.HOST's side: https, reached through the JVM's https proxy with CONNECT. */
    private final MockWebServer tls = new MockWebServer();
    /**
     * Only requests that are not CONNECT are queued, so tests see the request inside the tunnel.
     */
    private final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    /** A reply of the theme server with one theme per title; the video is media/TITLE.mp4. */
    public static String themes(String... titles) {
        // Titles go in unescaped, so they must not contain quotes or backslashes.
        StringBuilder json = new StringBuilder("{\"data\":{\"theme_list\":[");
        for (int i = 0; i < titles.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"title\":\"").append(titles[i])
                    .append("\",\"caller\":\"caller_").append(titles[i])
                    .append("\",\"video\":\"http://callshow-api.example/media/").append(titles[i]).append(".mp4\"}");
        }
        return json.append("]}}").toString();
    }

    /** A black PNG of this size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The next request the server got, waiting up to 10 s; null if none came. */
    public RecordedRequest takeRequest() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    @Override
    protected void before() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // CONNECT is neither recorded nor gated; it only opens the tunnel for the https
                // request that follows.
                if (request.getMethod().equals("CONNECT")) {
                    return peek();
                }
                // Recorded before the gate, so a test can see that a request arrived while its
                // reply is still held.
                requests.add(request);
                gate.await();
                // In "GET /media/a.mp4 HTTP/1.1", element 1 is the path; the name taken from it is
                // "a.mp4". A query string stays part of the name.
                String path = request.getRequestLine().split(" ")[1];
                String name = path.substring(path.lastIndexOf('/') + 1);
                // Images are checked first, so a name present in both maps is served as an image.
                if (images.containsKey(name)) {
                    return new MockResponse().setBody(new Buffer().write(images.get(name)));
                }
                String body = bodies.get(name);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }

            /** A tunnel asked for with CONNECT is opened and its TLS served. */
            @Override
            public MockResponse peek() {
                // After the reply to CONNECT, the same socket switches to TLS.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
        server.setDispatcher(dispatcher);
        // One dispatcher for both servers, so the maps, the gate and the queue are shared.
        tls.setDispatcher(dispatcher);
        // true makes this server expect a plain CONNECT before the TLS handshake.
        tls.useHttps(certificate(), true);
        server.start();
        tls.start();
        // Set after start(), because the ports are known only then.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
    }

    /** Serves the build's certificate for callshow-api.example, the one the test JVM trusts (pom.xml). */
    private static SSLSocketFactory certificate() throws Exception {
        // The trust store doubles as the key store, so it must hold the private key under the same
        // password.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given; this context serves a certificate and checks none.
        context.init(keyManagers.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    @Override
    protected void after() {
        // Cleared so later tests do not route through servers that have been shut down.
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        try {
            server.shutdown();
            tls.shutdown();
        } catch (IOException ignored) {
        }
    }
}
