/*
 * Covers launch from SplashActivity to MainActivity with ThemeServerRule in place. When all
 * permissions are already granted, the splash asks for nothing and starts Main at once. When it
 * prompts, Main follows at once if all are granted, and exactly 2000 ms after the answer if one is
 * denied. Main must show three tabs. Every launched controller is kept in a list and closed in
 * tearDown.
 */
package com.example.telshow.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.example.telshow.R;
import com.example.telshow.ThemeServerRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public ThemeServerRule server = new ThemeServerRule();

    /**
     * Collected so tearDown closes every launched screen, even after a failed assertion.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    private <T extends BaseActivity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the window visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    @Test
    public void grantedSplashGoesOnToMainWithThreeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // All six permissions are granted before launch, so the splash must find nothing to ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE);
        SplashActivity splash = launch(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();

        // already granted: no prompt, straight on
        assertNull(shadowOf(splash).getLastRequestedPermission());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Main is built from the splash's own intent, so any extras reach it.
        MainActivity main = launch(MainActivity.class, next);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        assertEquals(3, tabs.getTabCount());
        // Tab labels are expected in this order: 最热, 最新, 精选.
        assertEquals("最热", tabs.getTabAt(0).getText());
        assertEquals("最新", tabs.getTabAt(1).getText());
        assertEquals("精选", tabs.getTabAt(2).getText());
    }

    @Test
    public void promptGoesOnAtOnceWhenAllGrantedAndAfterTwoSecondsWhenOneIsDenied() {
        // Nothing is granted in this test, so the splash must request permissions.
        SplashActivity granted = launch(SplashActivity.class, null);
        answerPrompt(granted, null);
        // With all granted, Main follows once queued main-looper work runs, with no added delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(granted).getNextStartedActivity().getComponent().getClassName());

        SplashActivity denied = launch(SplashActivity.class, null);
        answerPrompt(denied, Manifest.permission.READ_CONTACTS);
        // Nothing is started at 1999 ms and Main is started at 2000 ms, which pins the delay at
        // exactly 2000 ms after the answer.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(denied).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(denied).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers the splash's permission prompt as the system does, denying only {@code deniedOne}. */
    private static void answerPrompt(SplashActivity splash, String deniedOne) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // Clears that entry, so later reads see only what the splash starts after the answer.
        shadowOf(splash).getNextStartedActivity(); // the system's prompt screen
        // One result per requested permission, in the same order. A null deniedOne denies none,
        // since equals(null) is false.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = request.requestedPermissions[i].equals(deniedOne)
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Calls the callback directly with the request's own code, as the system would.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
