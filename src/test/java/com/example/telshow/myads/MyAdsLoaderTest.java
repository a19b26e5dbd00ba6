/*
 * Checks the ads MainActivity shows from an ad list cached as JSON in the default
 * SharedPreferences. One is a menu row whose text is the entry at my_ads_index, with this app's
 * own package skipped; the other is a text ad in the repair hint view. Each test seeds the cache,
 * its age and the index, then start() builds MainActivity and idles the main looper. A
 * MockWebServer that fails every request is set as the http and https proxy, so a refresh can be
 * seen through adServerAsked but never returns ads. The ad row is read at adapter position 6,
 * after the six rows present without an ad.
 */
package com.example.telshow.myads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.view.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAdsLoaderTest {
    /**
     * Four entries; dropping the first, which names this app's package, leaves A, B and C at
     * indexes 0, 1 and 2.
     */
    private static final String ADS = "[{\"pack\":\"com.example.telshow\",\"content\":\"Self\"},"
            + "{\"pack\":\"com.a\",\"content\":\"Ad A\"},{\"pack\":\"com.b\",\"content\":\"Ad B\"},"
            + "{\"pack\":\"com.c\",\"content\":\"Ad C\"}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;
    private RecyclerView menu;
    private TextView textAd;

    @Before
    public void setUp() throws Exception {
        // the ad service is not replaced: every request through the proxy fails (404)
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail-fast set and nothing queued, each request gets an immediate failure response
        // instead of blocking for a queued one.
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        // MockWebServer.getPort starts the server if it is not running yet, so the port is already
        // bound here.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Every test calls start(), so controller is set by the time this runs.
        controller.pause().stop().destroy();
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.shutdown();
    }

    private void start(String json, long age, int index) {
        // age backdates my_ads_update_at: 0 makes the cache fresh and 31 minutes makes it stale.
        // commit writes synchronously, so the activity built next reads these values.
        prefs.edit().putString("my_ads_json", json).putLong("my_ads_update_at", System.currentTimeMillis() - age)
                .putInt("my_ads_index", index).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        menu = controller.get().findViewById(R.id.menu_rv);
        textAd = controller.get().findViewById(R.id.main_repair_hint_textView);
        // Runs the work that onCreate and onResume posted before the test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Nothing is missing: MainActivity's repair view becomes the text ad, rotated on each resume. */
    private void grantAll() {
        // This covers everything MainActivity checks before swapping the repair hint for the text
        // ad: five permissions, overlay drawing, this package's CallService as a notification
        // listener, and the application_details_settings flag.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.service.CallService");
        prefs.edit().putBoolean("application_details_settings", true).commit();
    }

    private void resume() {
        // The pause comes first so that resume replays onResume, where the ads rotate; idle then
        // runs what it posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the menu has that many rows (up to 10 s). */
    private void awaitRows(int rows) throws InterruptedException {
        // Up to 100 passes of 100 ms give the 10 s limit. If the count never matches, the final
        // assertEquals reports the real value.
        for (int i = 0; i < 100 && menu.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, menu.getAdapter().getItemCount());
    }

    /** Whether the ad list was asked for; the theme lists are asked for there too. */
    private boolean adServerAsked(long waitMs) throws InterruptedException {
        // takeRequest returns null once waitMs passes with no request, which ends the loop. Other
        // requests, such as the theme lists, are consumed and skipped until one names
        // myads.example.
        for (RecordedRequest r; (r = server.takeRequest(waitMs, TimeUnit.MILLISECONDS)) != null; ) {
            if (r.getRequestLine().contains("myads.example")) return true;
        }
        return false;
    }

    private String adRowText() {
        return ((TextView) menu.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.menu_item_content_tv)).getText().toString();
    }

    @Test
    public void freshCacheAddsOneAdRowThatOpensTheMarket() throws Exception {
        start(ADS, 0, 1);
        awaitRows(7);
        // this app's own ad is left out, so index 1 is B
        assertEquals("Ad B", adRowText());
        // With a fresh cache, no request for the ad list arrives within 200 ms.
        assertFalse(adServerAsked(200));

        // After the index is set to 0 and the activity resumed, the row shows A, so the stored
        // index is read again on each resume.
        prefs.edit().putInt("my_ads_index", 0).commit();
        controller.pause().resume();
        awaitRows(7);
        assertEquals("Ad A", adRowText());

        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        // Action and data are compared as one string, so a mismatch shows both.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.a", market.getAction() + " " + market.getDataString());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent;
        // the row then shows the not_install_market toast instead.
        shadowOf(app).checkActivities(true);
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals(app.getString(R.string.not_install_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staleCacheAsksTheServerThenFallsBackToItAndWrapsTheIndex() throws Exception {
        // A 31-minute-old cache with index 5. The server is asked, its failure leaves the cached
        // list in use, and 5 is past the three usable ads, so the index restarts at 0 and A is
        // shown.
        start(ADS, 31 * 60 * 1000, 5);
        assertTrue(adServerAsked(10000));
        awaitRows(7);
        assertEquals("Ad A", adRowText());
        assertEquals(0, prefs.getInt("my_ads_index", -1));
    }

    @Test
    public void noCacheAndAFailedRequestShowNoAdRow() throws Exception {
        // An empty cache plus a failed request adds no row, leaving six. The 1 s sleep lets the
        // failure come back before the rows are counted.
        start("", 0, 0);
        assertTrue(adServerAsked(10000));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, menu.getAdapter().getItemCount());
    }

    @Test
    public void textAdShowsAndATapOpensTheMarketAndMarksItClicked() {
        grantAll();
        start(ADS, 0, -1);
        assertEquals(View.VISIBLE, textAd.getVisibility());
        assertEquals("Ad A", textAd.getText().toString());
        textAd.performClick();
        assertEquals("market://details?id=com.a", shadowOf(app).getNextStartedActivity().getDataString());
        // The tap stores true under the ad's package name; the later test sets the same keys to
        // mark ads as clicked.
        assertTrue(prefs.getBoolean("com.a", false));
    }

    @Test
    public void textAdAtMostFourShowsADay() {
        grantAll();
        // text_my_ads_data holds a yyyyMMdd date and that day's show count. Seeding today with 3
        // makes the show at start the fourth.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        prefs.edit().putString("text_my_ads_data", today + "/3").commit();
        start(ADS, 0, -1);
        assertEquals("Ad A", textAd.getText().toString());
        resume();
        // the fifth show today: B is not shown
        assertEquals("Ad A", textAd.getText().toString());
        // A past date resets the daily count, so the next resume shows an ad again, here C.
        prefs.edit().putString("text_my_ads_data", "20000101/9").commit();
        resume();
        assertEquals("Ad C", textAd.getText().toString());
    }

    @Test
    public void aClickedTextAdFallsBackToTheLastShownOne() {
        grantAll();
        // With A and C marked clicked, B is the only ad left unclicked.
        prefs.edit().putBoolean("com.a", true).putBoolean("com.c", true).commit();
        start(ADS, 0, -1);
        // A was clicked and none was shown before it
        assertEquals(View.GONE, textAd.getVisibility());
        resume();
        // The first resume moves on to B, which has not been clicked.
        assertEquals("Ad B", textAd.getText().toString());
        resume();
        // C was clicked: B again, and a tap opens B
        assertEquals("Ad B", textAd.getText().toString());
        textAd.performClick();
        assertEquals("market://details?id=com.b", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
