/*
 * Runs PermissionsActivity and MainActivity under Robolectric. It checks that each permission row
 * opens the right settings page or permission request, that a guide screen or overlay follows when
 * the app pauses, and that rows disappear as grants arrive. The singleton fields of
 * WindowManagerUtil and PermissionAuthFragment are cleared before each test, so no overlay state
 * carries over between tests. Every test must call start, because tearDown tears down the
 * controller that start stores. Expected intents are compared as strings built by
 * PermissionScreens.next.
 */
package com.example.telshow.view.activity;

import static com.example.telshow.view.activity.PermissionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.util.WindowManagerUtil;
import com.example.telshow.view.fragment.PermissionAuthFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    private static final String OVERLAY = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
    /**
     * The permission string the auto-start row carries, since tap looks rows up by it.
     */
    private static final String AUTO_START = "APPLICATION_DETAILS_SETTINGS";
    /**
     * The leading space matches next, which joins action and data with a space, as in OVERLAY +
     * PKG.
     */
    private static final String PKG = " package:com.example.telshow";
    private static final String LEAD = LeadActivity.class.getName();
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    @Before
    public void setUp() {
        // Clearing the cached instances makes getInstance build fresh ones bound to this test's
        // activity.
        ReflectionHelpers.setStaticField(WindowManagerUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(PermissionAuthFragment.class, "instance", null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void start(Class<? extends Activity> type) {
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
    }

    /** The guide overlay's title, or null while it is hidden. */
    private String guide() {
        PermissionAuthFragment guide = PermissionAuthFragment.getInstance(screen);
        // root is a private field, read by reflection to reach the overlay's title view.
        View root = ReflectionHelpers.getField(guide, "root");
        return guide.isShowing() ? ((TextView) root.findViewById(R.id.lead_title_textView)).getText().toString() : null;
    }

    @Test
    public void repairDialogOpensTheRepairScreenAndTheHintFollows() {
        // the theme lists fail at once instead of leaving this machine; the ad list is a fresh empty one
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        Context app = RuntimeEnvironment.getApplication();
        PreferencesHelper.putString(app, "my_ads_json", "[]");
        PreferencesHelper.putLong(app, "my_ads_update_at", System.currentTimeMillis());
        try {
            start(MainActivity.class);
            TextView hint = screen.findViewById(R.id.main_repair_hint_textView);
            // button1 is the positive button of the dialog the main screen shows when started
            // without grants, and it opens PermissionsActivity.
            click(ShadowDialog.getLatestDialog(), android.R.id.button1);
            assertEquals(PermissionsActivity.class.getName(), next(screen));
            assertEquals(View.VISIBLE, hint.getVisibility());
            grantAll(screen);
            // Pausing and resuming re-checks the grants, which hides the repair hint.
            controller.pause().resume();
            assertEquals(View.GONE, hint.getVisibility());
        } finally {
            // Proxy properties are global to the JVM, so they are cleared even when an assertion
            // fails.
            for (String scheme : new String[]{"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    @Test
    public void rowsLeadToTheirPlacesAndTheGuide() {
        // Write-settings access is set to ignored, so that row is listed and can be tapped below
        // alongside the others.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.example.telshow", AppOpsManager.MODE_IGNORED);
        start(PermissionsActivity.class);
        assertEquals("9", header(screen));
        for (String page : new String[]{OVERLAY, Settings.ACTION_MANAGE_WRITE_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS}) {
            tap(screen, page);
            // The notification listener page is opened without data, so next reports " null"
            // instead of the package.
            assertEquals(page + (page.equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) ? " null" : PKG), next(screen));
            // Pausing after a settings page opens also starts LeadActivity on top of it.
            controller.pause();
            assertEquals(LEAD, next(screen));
            controller.resume();
        }
        tap(screen, Manifest.permission.CALL_PHONE);
        // The phone row requests three permissions together; the other two rows ask only for their
        // own.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        for (String permission : new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            tap(screen, permission);
            assertArrayEquals(new String[]{permission}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void autoStartRowAsksForTheOverlayFirstThenShowsTheGuide() {
        start(PermissionsActivity.class);
        tap(screen, AUTO_START);
        // Without overlay permission, the auto-start row first shows a dialog. Its positive button
        // starts both LeadActivity and the overlay settings page.
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals(LEAD, next(screen));
        assertEquals(OVERLAY + PKG, next(screen));

        ShadowSettings.setCanDrawOverlays(true);
        tap(screen, AUTO_START);
        // Once overlays are allowed, the same row opens the app details page and leaves a dialog
        // behind, kept for later.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + PKG, next(screen));
        Dialog whitelist = ShadowDialog.getLatestDialog();
        controller.pause();
        // The guide overlay appears 500 ms after the pause: nothing shows at 499 ms, and it
        // appears after one more.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertNull(guide());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("找到【来电秀】，打开右侧开关", guide());
        // Clicking the overlay's confirm hides it.
        ReflectionHelpers.<View>getField(PermissionAuthFragment.getInstance(screen), "root").findViewById(R.id.confirm_textView).performClick();
        assertNull(guide());

        controller.resume();
        // With overlays granted and the rows reread on resume, 7 rows remain. Confirming the
        // dialog left by the app details page stores the auto-start flag and brings the rows to 6.
        assertEquals(7, rows(screen).size());
        click(whitelist, android.R.id.button1);
        assertEquals(6, rows(screen).size());
        assertTrue(PreferencesHelper.getBoolean(screen, "application_details_settings", false));
    }

    @Test
    public void grantsRemoveRowsResumeRereadsAndEmptyListCloses() {
        start(PermissionsActivity.class);
        String[] phone = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        // Worked case, with 0 meaning granted and -1 denied: while CALL_PHONE is denied its row
        // stays and 8 rows remain. Once CALL_PHONE is granted the row goes and 7 remain, whatever
        // READ_PHONE_STATE got.
        screen.onRequestPermissionsResult(100, phone, new int[]{-1, 0});
        assertEquals(8, rows(screen).size());
        screen.onRequestPermissionsResult(100, phone, new int[]{0, -1});
        assertEquals(7, rows(screen).size());
        for (PermissionItemInfo row : rows(screen)) {
            assertNotEquals(Manifest.permission.CALL_PHONE, row.getPermission());
        }

        grantAll(screen);
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        controller.pause().resume();
        // With only READ_CONTACTS still denied, the header reads 1 and the screen stays open.
        // Granting that last one empties the list and finishes the screen.
        assertEquals("1", header(screen));
        assertFalse(screen.isFinishing());
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oppoGetsItsOwnGuides() {
        // The reported manufacturer selects the OPPO guide screen and the OPPO guide title checked
        // below.
        ShadowBuild.setManufacturer("OPPO");
        start(PermissionsActivity.class);
        tap(screen, OVERLAY);
        controller.pause();
        assertEquals(OppoLeadActivity.class.getName(), next(screen));
        controller.resume();
        ShadowSettings.setCanDrawOverlays(true);
        tap(screen, AUTO_START);
        controller.pause();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("找到【允许自动启动】，打开右侧开关", guide());
        // Dismisses the overlay before tearDown destroys the screen.
        PermissionAuthFragment.getInstance(screen).hide();
    }
}
