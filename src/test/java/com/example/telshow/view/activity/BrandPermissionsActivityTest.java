/*
 * Drives the OPPO and vivo permission screens. Each shows one row per missing permission, tapping
 * a row starts the brand's settings screen or request flow, and a row goes once its permission
 * counts as granted. start keeps the controller in a field so tearDown can destroy it. The rows,
 * tap, click and next helpers come from PermissionScreens.
 */
package com.example.telshow.view.activity;

import static com.example.telshow.view.activity.PermissionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrandPermissionsActivityTest {

    /**
     * Keys that tap uses to find the overlay row and the auto-start row.
     */
    private static final String OVERLAY = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
    private static final String AUTO_START = "APPLICATION_DETAILS_SETTINGS";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start; tearDown assumes every test has called start.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private Activity start(Class<? extends Activity> type) {
        controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    @Test
    public void oppoScreenOpensFloatWindowSettingsAndMarksRowsDone() {
        ShadowBuild.setManufacturer("OPPO");
        // Op 24 is set to ignored for this app's uid and package before start, so the screen built
        // at setup sees it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(24, android.os.Binder.getCallingUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Activity screen = start(OppoPermissionsSupportActivity.class);
        // Five rows on OPPO at the start.
        assertEquals(5, rows(screen).size());

        tap(screen, OVERLAY);
        Intent floatWindow = shadowOf(screen).getNextStartedActivity();
        // On OPPO the overlay row opens the safecenter float-window list directly, passing the
        // package under packageName.
        assertEquals("com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity", floatWindow.getComponent().getClassName());
        assertEquals("com.example.telshow", floatWindow.getStringExtra("packageName"));

        tap(screen, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen, Manifest.permission.READ_CONTACTS);
        tap(screen, Manifest.permission.CALL_PHONE);
        // Three taps remove two rows, five down to three; CALL_PHONE is still shown.
        assertEquals(3, rows(screen).size());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // With phone state granted and a device id readable, a second tap on CALL_PHONE removes
        // its row.
        tap(screen, Manifest.permission.CALL_PHONE);
        assertEquals(2, rows(screen).size());
        // The count must hold at two across a pause and resume.
        controller.pause().resume();
        assertEquals(2, rows(screen).size());
    }

    /** vivo's float-window provider, answering "allowed". */
    public static class VivoFloatProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers every query with one row holding 0 in currentlmode, whatever the uri,
            // projection or selection.
            return new MatrixCursor(new String[]{"currentlmode"}) {{ addRow(new Object[]{0}); }};
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void vivoScreenRequestsTheOverlayThroughAndPermission() {
        ShadowBuild.setManufacturer("vivo");
        Activity screen = start(VivoPermissionsSupportActivity.class);
        // Eight rows on vivo at the start.
        assertEquals(8, rows(screen).size());

        // With a rationale flagged, tapping the overlay row must first show the float-window
        // request dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SYSTEM_ALERT_WINDOW, true);
        tap(screen, OVERLAY);
        assertEquals("悬浮窗权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // i管家 is not installed: its button opens nothing
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button3);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(screen, OVERLAY);
        // The positive button hands the request to AndPermission's PermissionActivity, captured
        // here as an intent.
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        controller.pause();
        // After the pause, the next started screen must be LeadActivity.
        assertEquals(LeadActivity.class.getName(), next(screen));

        // Built from the captured intent and only created, so its result callback can be driven by
        // hand.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SYSTEM_ALERT_WINDOW, false);
        // A denial with the rationale now off; after 250 ms of main-looper time, the latest
        // dialog's positive button must open a screen with the package under the lowercase
        // packagename key.
        permissionActivity.onRequestPermissionsResult(1, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, new int[]{-1});
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        assertEquals("com.example.telshow", shadowOf(screen).getNextStartedActivity().getStringExtra("packagename"));

        // With the provider on the vivo secure authority, the float-window query answers allowed;
        // on resume the overlay row goes, eight down to seven.
        Robolectric.buildContentProvider(VivoFloatProvider.class).create("com.iqoo.secure.provider.secureprovider");
        controller.resume();
        assertEquals(7, rows(screen).size());

        // Overlay drawing is allowed before the auto-start flow.
        ShadowSettings.setCanDrawOverlays(true);
        tap(screen, AUTO_START);
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        assertEquals("com.example.telshow", shadowOf(screen).getNextStartedActivity().getStringExtra("packagename"));
        // A second dialog follows; its positive button must remove the auto-start row, seven down
        // to six.
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals(6, rows(screen).size());
    }
}
