/*
 * Checks the three theme tabs of MainActivity against a local test server run by ThemeServerRule.
 * Each test sets the server's answer for each list request, launches the activity, then waits for
 * a tab's adapter to hold the expected titles. Answers come in asynchronously, so titles
 * alternates idling the main looper with real sleeps until the count matches or 10 s pass. The
 * tests cover per-tab lists, the selected mark and the preview, refresh by pull, the bundled
 * fallback on failure, and failures that arrive after the screen is destroyed.
 */
package com.example.telshow.view.fragment;

import static com.example.telshow.ThemeServerRule.themes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.ThemeServerRule;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.activity.PreviewActivity;
import com.example.telshow.view.adapter.MyThemeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    @Rule
    public ThemeServerRule server = new ThemeServerRule();

    /**
     * Every controller built is added here so tearDown can close it, including screens opened
     * during a test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity main;

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    private void launchMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        main = controller.get();
    }

    /**
     * Returns the first fragment of that type that has a view, or null; a fragment without a view
     * is skipped, so callers never read a missing layout.
     */
    private Fragment page(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        // Only valid once page finds the fragment; otherwise this throws a NullPointerException.
        return page(type).getView().findViewById(R.id.main_theme_recyclerView);
    }

    /** Refreshes the page as a pull does: the layout spins and hands the refresh to its listener. */
    private SwipeRefreshLayout pull(Class<? extends Fragment> type) {
        SwipeRefreshLayout layout = page(type).getView().findViewById(R.id.main_theme_swipeRefreshLayout);
        // Turning the spinner on first lets a test check that the load turns it off again.
        layout.setRefreshing(true);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a finished pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        return layout;
    }

    /** The titles of the themes the page's list holds, once it holds {@code count} (up to 10 s). */
    private List<String> titles(Class<? extends Fragment> type, int count) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // Runs up to 1000 rounds of a 10 ms looper step and a 10 ms sleep; only the count stops
        // the loop, so the caller's assertion checks the titles themselves.
        for (int i = 0; i < 1000 && titles.size() != count; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // The real sleep lets the server and other threads move on, which idling the looper
            // alone does not.
            Thread.sleep(10);
            // Cleared each round, so the list holds only the adapter's latest data.
            titles.clear();
            // The page may not exist yet, for example just after a tab is selected, and then
            // counts as empty.
            if (page(type) != null) {
                for (ThemeData.Theme theme : ((MyThemeAdapter) list(type).getAdapter()).getData()) {
                    titles.add(theme.getTitle());
                }
            }
        }
        // A last 100 ms of looper time lets pending UI work, such as binding the cards or stopping
        // the spinner, finish; on timeout the last titles read are returned so the assertion shows
        // them.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return titles;
    }

    private static String text(android.view.View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int mark(android.view.View card) {
        ImageView selected = card.findViewById(R.id.theme_item_selected_imageView);
        // The resource id the selected mark was created from: ic_selected or ic_unselected.
        return shadowOf(selected.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachTabShowsItsOwnThemesAndACardOpensPreviewWithIt() throws InterruptedException {
        // Each tab asks for its own list, keyed here by request name: hot, new and recommended.
        server.bodies.put("v2hottheme.cc", themes("hot1", "hot2"));
        server.bodies.put("v2newtheme.cc", themes("new1"));
        server.bodies.put("v2rectheme.cc", themes("rec1"));
        // The stored URL ends in hot2.mp4, and the test expects only hot2's card to carry the
        // selected mark.
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "selected_url",
                "http://callshow-api.example/media/hot2.mp4");
        launchMain();

        assertEquals(Arrays.asList("hot1", "hot2"), titles(HotFragment.class, 2));
        RecyclerView hot = list(HotFragment.class);
        assertEquals("hot2", text(hot.getChildAt(1), R.id.theme_item_title_textView));
        assertEquals("caller_hot2", text(hot.getChildAt(1), R.id.theme_item_caller_textView));
        assertEquals(R.drawable.ic_unselected, mark(hot.getChildAt(0)));
        assertEquals(R.drawable.ic_selected, mark(hot.getChildAt(1)));

        // Tapping the card's background image starts PreviewActivity for that theme; the preview
        // is built from that intent and must show hot2's caller.
        hot.getChildAt(1).findViewById(R.id.theme_item_bg_imageView).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        controllers.add(controller);
        assertEquals("caller_hot2", ((TextView) controller.get().findViewById(R.id.call_show_caller_textView)).getText().toString());

        TabLayout tabs = main.findViewById(R.id.tl_main);
        // Selecting a tab brings up its fragment, which loads its own list from the server.
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("new1"), titles(NewFragment.class, 1));
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("rec1"), titles(RecommendFragment.class, 1));
    }

    @Test
    public void listsThatFailAfterTheScreenClosedTouchNothing() throws InterruptedException {
        // what a callback throws reaches Rx's error handler, which on a device ends the app
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Errors go to this list instead of the default handler, so the test can assert there were
        // none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // The gate holds every answer until it is counted down.
        server.gate = new CountDownLatch(1);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // the 最热 and 最新 lists are asked for over TLS; their answers (404) wait
            assertNotNull(server.takeRequest().getHandshake());
            assertNotNull(server.takeRequest().getHandshake());
            // The activity is destroyed while both answers are still held.
            controller.pause().stop().destroy();
            // Releasing the gate lets the 404 answers arrive after the screen is gone.
            server.gate.countDown();
            // About a second of looper steps and sleeps gives the failure callbacks time to run.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            // Comparing with an empty list makes a failure print the collected errors.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // Resetting in finally keeps the handler from leaking into later tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void pullingTheHotListLoadsTheChangedListAndStopsTheSpinner() throws InterruptedException {
        server.bodies.put("v2hottheme.cc", themes("hot1"));
        launchMain();
        assertEquals(Arrays.asList("hot1"), titles(HotFragment.class, 1));

        // The server's answer changes before the pull, so the new titles prove that the list was
        // reloaded.
        server.bodies.put("v2hottheme.cc", themes("hot2", "hot3"));
        SwipeRefreshLayout layout = pull(HotFragment.class);
        assertEquals(Arrays.asList("hot2", "hot3"), titles(HotFragment.class, 2));
        // The spinner must stop once the new list is in.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void failureFallsBackToBundledThemesOnlyWhileTheListIsEmpty() throws InterruptedException {
        // No answer is set for the hot list, so its load fails.
        server.bodies.put("v2newtheme.cc", themes("new1"));
        launchMain();
        // While the list is empty, the failure fills it with three bundled themes and shows the
        // network toast.
        assertEquals(Arrays.asList("星空", "海浪", "霓虹"), titles(HotFragment.class, 3));
        assertEquals("加载失败~，请检查网络是否通畅", ShadowToast.getTextOfLatestToast());

        server.bodies.put("v2hottheme.cc", themes("hot1"));
        pull(HotFragment.class);
        // A successful pull replaces the bundled themes.
        assertEquals(Arrays.asList("hot1"), titles(HotFragment.class, 1));

        // Without an answer the next pull fails again, this time with a list that is not empty.
        server.bodies.remove("v2hottheme.cc");
        SwipeRefreshLayout layout = pull(HotFragment.class);
        // shownToastCount counts from the test's start, so one toast is the launch failure, and
        // the loop waits up to 10 s for a second one.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == 1; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        // The spinner stops after a failure too.
        assertFalse(layout.isRefreshing());
        // The failed pull keeps hot1 instead of falling back to the bundled themes.
        assertEquals(Arrays.asList("hot1"), titles(HotFragment.class, 1));
    }
}
