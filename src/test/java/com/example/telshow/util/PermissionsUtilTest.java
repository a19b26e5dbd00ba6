/*
 * Runs PermissionsUtil against three manufacturer strings with overlays allowed. For each one, the
 * test checks the count of missing permissions, then checks that the permission check fails and
 * shows a dialog, and that the dialog's positive button starts that brand's screen. It then checks
 * that the negative button starts nothing, and that once everything is granted the check passes
 * without a new dialog.
 */
package com.example.telshow.util;

import static com.example.telshow.view.activity.PermissionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.example.telshow.view.activity.PermissionsActivity;
import com.example.telshow.view.activity.VivoPermissionsSupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {

    @Test
    public void eachBrandCountsItsListAndOpensItsScreen() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Activity activity = controller.get();
        // Overlay is allowed for the whole test, so the counts below cover the remaining
        // permissions.
        ShadowSettings.setCanDrawOverlays(true);
        // OPPO from M on is served by the common list; vivo asks its own float-window provider
        String[] brands = {"robolectric", "OPPO", "vivo"};
        // Arrays line up by index: the default brand and OPPO both expect 7, vivo expects 8.
        int[] counts = {7, 7, 8};
        String[] screens = {PermissionsActivity.class.getName(), PermissionsActivity.class.getName(),
                VivoPermissionsSupportActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            ShadowBuild.setManufacturer(brands[i]);
            assertEquals(counts[i], PermissionsUtil.getUnauthorizedPermissions(activity));
            assertFalse(PermissionsUtil.checkPermissions(activity));
            // button1 is the positive button; next must then report the class name of the screen
            // it started.
            click(ShadowDialog.getLatestDialog(), android.R.id.button1);
            assertEquals(screens[i], next(activity));
        }
        // A fresh failing check shows a new dialog; button2, the negative button, must start
        // nothing.
        PermissionsUtil.checkPermissions(activity);
        click(ShadowDialog.getLatestDialog(), android.R.id.button2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Switches back to the default brand before granting everything.
        ShadowBuild.setManufacturer(brands[0]);
        grantAll(activity);
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(PermissionsUtil.checkPermissions(activity));
        // The same dialog object as before the check means a passing check shows no dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
    }
}
