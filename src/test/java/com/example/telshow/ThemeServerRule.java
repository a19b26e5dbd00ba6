package com.example.telshow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.rules.ExternalResource;

import javax.imageio.ImageIO;

/**
 * The theme server (CallShowService.HOST) in tests: a local MockWebServer reached through the JVM
 * proxy properties. It answers the last segment of a path with its body in {@link #bodies} or
 * {@link #images}, else 404.
 */
public class ThemeServerRule extends ExternalResource {

    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** While it is open (count above 0), the server holds every answer. */
    public volatile CountDownLatch gate = new CountDownLatch(0);
    private final MockWebServer server = new MockWebServer();

    /** A reply of the theme server with one theme per title; the video is media/TITLE.mp4. */
    public static String themes(String... titles) {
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
        return server.takeRequest(10, TimeUnit.SECONDS);
    }

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                gate.await();
                String path = request.getRequestLine().split(" ")[1];
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (images.containsKey(name)) {
                    return new MockResponse().setBody(new Buffer().write(images.get(name)));
                }
                String body = bodies.get(name);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }
}
