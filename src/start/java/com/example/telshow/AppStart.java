/*
 * Drives the app under Robolectric from launch to a saved screenshot. start() loads a ThemeServer
 * class by reflection and points the JVM's http and https proxy properties at its two ports before
 * handing over to run(). run() grants permissions, follows SplashActivity to the screen it starts,
 * waits for the HotFragment list to fill, then measures, draws and writes the window as a PNG.
 * pump() is the clock for every wait: it runs the main looper in 16 ms steps while real time
 * passes, so background network threads can post their results.
 */
package com.example.telshow;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.example.telshow.bean.ThemeData;
import com.example.telshow.view.activity.SplashActivity;
import com.example.telshow.view.adapter.MyThemeAdapter;
import com.example.telshow.view.fragment.HotFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user meets it (README "Starting the app"): the theme server's stand-in
 * (stubs/server/ThemeServer.java) serves -Dthemes.dir, the JVM's HTTP and HTTPS proxy settings point
 * the app at it, SplashActivity runs with its permissions granted and is followed to the next screen,
 * the 最热 list loads, and the screen is printed and saved as a PNG. Not a test: run by `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 is passed to start; the port actually in use is read back from the server's
        // address below.
        String themesDir = System.getProperty("themes.dir", "stubs/themes");
        // The server is reached only by name through reflection, so this class has no compile-time
        // reference to ThemeServer. invoke gets null because start is static.
        HttpServer server = (HttpServer) Class.forName("ThemeServer").getMethod("start", String.class, int.class)
                .invoke(null, themesDir, 0);
        try {
            int port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            // the lists come over https, with the build's certificate, which this JVM trusts (pom.xml)
            Object tlsPort = Class.forName("ThemeServer").getMethod("startTls", String.class, int.class, String.class, String.class)
                    .invoke(null, themesDir, 0, System.getProperty("javax.net.ssl.trustStore"),
                            System.getProperty("javax.net.ssl.trustStorePassword"));
            System.setProperty("https.proxyHost", "127.0.0.1");
            // startTls returns its port as an Object, and String.valueOf turns it into the
            // property's text without a cast.
            System.setProperty("https.proxyPort", String.valueOf(tlsPort));
            System.out.println("Theme server: " + new File(themesDir).getAbsolutePath() + " on 127.0.0.1:" + port);
            // The start.png property picks the output path, with target/app-start.png as the
            // default.
            run(System.getProperty("start.png", "target/app-start.png"));
        } finally {
            // stop(0) closes the server without waiting for exchanges still in progress, and runs
            // even when run() throws.
            server.stop(0);
        }
    }

    private void run(String pngPath) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so SplashActivity already sees these permissions
        // as held when it is set up.
        shadowOf(application).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG);

        // setup() takes the activity through create, start, post-create, resume and visible.
        // pump(200) then runs the work it posted, so the splash has a chance to start the next
        // screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pump(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A null intent, or one without a component, means the splash did not move on within 200
        // ms, and the run stops here.
        if (next == null || next.getComponent() == null) {
            throw new IllegalStateException("SplashActivity started no screen");
        }
        // The next screen is whatever class the splash named, built with that same intent so its
        // extras reach it.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());

        // The 最热 list: the HotFragment's RecyclerView, filled from v2hottheme.cc (io thread, then
        // the main looper).
        MyThemeAdapter adapter = null;
        // Polls for up to 20 s of wall time, pumping 50 ms per pass and looking the adapter up
        // again each time, because on early passes the fragment or its view may not exist yet.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            pump(50);
            adapter = hotAdapter(activity);
            if (adapter != null && adapter.getItemCount() > 0) break;
        }
        // Repeats the loop's test because the loop also ends on timeout, not only on success.
        if (adapter == null || adapter.getItemCount() == 0) {
            throw new IllegalStateException("the 最热 list did not load within 20 s");
        }
        System.out.println("最热 themes (" + adapter.getItemCount() + "):");
        for (ThemeData.Theme theme : adapter.getData()) {
            System.out.println("  " + theme.getTitle());
        }
        pump(3000); // the cards' images (Glide, from the same server)

        // Measured and laid out at the exact display size set by the qualifiers: 360x640 dp at
        // xhdpi (2x) gives 720x1280 px. The bitmap therefore matches the screen whatever size the
        // window last used.
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(pngPath);
        // Creates the PNG's parent directories when they are missing.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // For PNG, which is lossless, the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Returns the adapter of the first HotFragment that has a view. It returns null when the
     * activity is not a FragmentActivity, when no such fragment has a view, when the list id is
     * not found, or when no adapter is set yet.
     */
    private static MyThemeAdapter hotAdapter(Activity activity) {
        if (!(activity instanceof FragmentActivity)) return null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotFragment && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.main_theme_recyclerView);
                return list == null ? null : (MyThemeAdapter) list.getAdapter();
            }
        }
        return null;
    }

    /** Runs the main looper for about millis of wall time, letting background threads post to it. */
    private static void pump(long millis) throws InterruptedException {
        // Each pass moves the looper's clock 16 ms, about one frame, and sleeps 10 ms of real time
        // so other threads can post; pump(200) makes roughly 20 passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        // A last idle runs whatever became due, including tasks posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
