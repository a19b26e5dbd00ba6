/*
 * Drives the left drawer menu of MainActivity under Robolectric. Each test taps a menu row and
 * checks what follows: a stored preference and its on/off icon, a camera permission request and
 * the torch blink, a dialog, or another screen built from the started intent. setUp stores an
 * empty, freshly dated ad list before the activity starts, then finds the menu list. The helpers
 * tap rows by adapter position and idle the main looper so that posted work finishes before any
 * assertion.
 */
package com.example.telshow.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.flash.FlashLightManager;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.activity.SettingActivity;
import com.example.telshow.view.activity.TermsActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preference store; the tests read the menu's keys from it and preset some keys
     * before tapping.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView menu;

    @Before
    public void setUp() {
        // a fresh empty ad list: the drawer's ad loader asks no server
        prefs.edit().putString("my_ads_json", "[]").putLong("my_ads_update_at", System.currentTimeMillis()).commit();
        // setup() takes the activity through create, start and resume, so the drawer's fragment
        // and its list exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the work the activity posted during start-up, such as filling the menu list, before
        // the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        menu = main.findViewById(R.id.menu_rv);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private View row(int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so every
        // row used here must be on screen.
        return menu.findViewHolderForAdapterPosition(i).itemView;
    }

    private void click(int i) {
        row(i).performClick();
        // Idling after the click lets posted updates, such as a rebound icon, land before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int image(int row, int id) {
        // Gives the drawable resource the image was created from, which the tests compare with
        // R.drawable ids such as on and off.
        return shadowOf(((ImageView) row(row).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row; it starts screen. */
    private Intent open(int row, Class<?> screen) {
        click(row);
        // getNextStartedActivity hands over the intent the tap started; Robolectric does not start
        // that screen, so the caller builds it from this intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private int settingChoice(RecyclerView rv) {
        // The settings list has one row, so only the first child's choice icon is read.
        return shadowOf(((ImageView) rv.getChildAt(0).findViewById(R.id.item_setting_choice_iv)).getDrawable()).getCreatedFromResId();
    }

    /** The torch goes on within 10 s; after the ten toggles (3 s) it is off again. */
    private void assertTorchBlinked() throws InterruptedException {
        FlashLightManager torch = FlashLightManager.getInstance();
        // Polls every 100 ms, at most 100 times, so 10 s in all, and stops as soon as the torch is
        // on.
        for (int i = 0; i < 100 && !torch.getFlashLightState(); i++) Thread.sleep(100);
        assertTrue(torch.getFlashLightState());
        // Five seconds leaves room past the 3 s of blinking before the torch must be off.
        Thread.sleep(5000);
        assertFalse(torch.getFlashLightState());
    }

    @Test
    public void menuIconOpensTheDrawerWithSixEntries() {
        main.findViewById(R.id.main_menu_show_imageView).performClick();
        // Robolectric draws no frames itself: draw some for the drawer's slide
        for (int i = 0; i < 40; i++) {
            // Forty 16 ms steps give about 640 ms of simulated time, and each step is followed by
            // a draw of the whole window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(new Canvas());
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_drawerLayout)).isDrawerOpen(GravityCompat.START));

        String[] names = app.getResources().getStringArray(R.array.left_menu);
        // The menu shows array entries 4 and 3 in swapped order at rows 3 and 4; the other entries
        // keep their index.
        String[] shown = {names[0], names[1], names[2], names[4], names[3], names[5]};
        int[] icons = {R.drawable.icon_switch, R.drawable.icon_led_flash, R.drawable.icon_setting,
                R.drawable.icon_about, R.drawable.icon_terms, R.drawable.icon_fankui};
        assertEquals(6, menu.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            // The first two rows are switches with their own layout, so their text and icon ids
            // differ from those of the four plain rows.
            TextView text = row(i).findViewById(i < 2 ? R.id.menu_item_sel_content_tv : R.id.menu_item_content_tv);
            assertEquals(shown[i], text.getText());
            assertEquals(icons[i], image(i, i < 2 ? R.id.menu_item_sel_icon_iv : R.id.menu_item_icon_iv));
        }
        // With no stored choice, the colour-phone switch starts on and the LED switch starts off.
        assertEquals(R.drawable.on, image(0, R.id.menu_item_sel_choice_iv));
        assertEquals(R.drawable.off, image(1, R.id.menu_item_sel_choice_iv));
    }

    @Test
    public void ledFlashWithoutCameraAsksAndTheGrantTurnsItOn() throws Exception {
        click(1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Without CAMERA the tap only asks for it, with request code 1111; nothing is stored and
        // the icon stays off.
        assertEquals(1111, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(prefs.contains("menu_led_flash"));
        assertEquals(R.drawable.off, image(1, R.id.menu_item_sel_choice_iv));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission in the shadow does not call back the activity, so the result is
        // passed in by hand with the same code and permission.
        main.onRequestPermissionsResult(1111, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("menu_led_flash", false));
        assertEquals(R.drawable.on, image(1, R.id.menu_item_sel_choice_iv));
        assertTorchBlinked();
    }

    @Test
    public void switchesStoreTheirPreferences() throws Exception {
        click(0);
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertFalse(prefs.getBoolean("menu_color_phone_enable", true));
        assertEquals(R.drawable.off, image(0, R.id.menu_item_sel_choice_iv));
        click(0);
        assertTrue(prefs.getBoolean("menu_color_phone_enable", false));
        assertEquals(R.drawable.on, image(0, R.id.menu_item_sel_choice_iv));

        // LED flash with CAMERA granted: blinks and stores at once
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(1);
        // With CAMERA already held, no permission request is made.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertTrue(prefs.getBoolean("menu_led_flash", false));
        assertEquals(R.drawable.on, image(1, R.id.menu_item_sel_choice_iv));
        assertTorchBlinked();

        // A second tap switches the LED off and stores false.
        click(1);
        assertFalse(prefs.getBoolean("menu_led_flash", true));
        assertEquals(R.drawable.off, image(1, R.id.menu_item_sel_choice_iv));
    }

    @Test
    public void menuViewRebuiltWithoutItsFragmentDestroyedShowsAgain() {
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment menuFragment = fragments.findFragmentById(R.id.main_left_fl);
        // Detaching destroys the fragment's view while the fragment lives on; attaching builds a
        // new view, whose list must be filled again with all six rows.
        fragments.beginTransaction().detach(menuFragment).commitNow();
        fragments.beginTransaction().attach(menuFragment).commitNow();
        // The list is looked up anew because the old RecyclerView went away with the detached
        // view.
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.menu_rv)).getAdapter().getItemCount());
    }

    @Test
    public void feedbackShowsTheContactDialog() {
        // Row 5 is the feedback entry; it opens an AlertDialog rather than a screen.
        click(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("联系我们", shadowOf(dialog).getTitle());
        // The message must contain the contact address.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("contact@mail.example"));
    }

    @Test
    public void settingsRowFollowsAndFlipsCallAssistant() {
        // The flag is stored as off first, so the row starts with the off icon and a tap must turn
        // it on.
        prefs.edit().putBoolean("call_assistant", false).commit();
        // open taps row 2 and returns its intent, from which the SettingActivity is built.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, open(2, SettingActivity.class)).setup();
        SettingActivity setting = controller.get();
        RecyclerView rv = setting.findViewById(R.id.setting_rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("来电助手", ((TextView) rv.getChildAt(0).findViewById(R.id.item_setting_title_tv)).getText());
        assertEquals(R.drawable.off, settingChoice(rv));

        // Tapping the only row flips the stored flag to true and swaps the icon to on.
        rv.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("call_assistant", false));
        assertEquals(R.drawable.on, settingChoice(rv));

        setting.findViewById(R.id.iv_back).performClick();
        assertTrue(setting.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void agreementAndPrivacyEntriesShowTheirText() {
        // on screen, row 3 is the user agreement (flag "u") and row 4 the privacy policy (flag "p")
        int[] texts = {R.string.user_agreement_text, R.string.privacy_policy_text};
        for (int i = 0; i < 2; i++) {
            // Rows 3 and 4 both start TermsActivity; the intent each row sends decides which text
            // the screen shows.
            ActivityController<TermsActivity> controller = Robolectric.buildActivity(TermsActivity.class, open(3 + i, TermsActivity.class)).setup();
            TermsActivity terms = controller.get();
            assertEquals(terms.getString(texts[i]), ((TextView) terms.findViewById(R.id.tv_content)).getText().toString());
            terms.findViewById(R.id.iv_back).performClick();
            assertTrue(terms.isFinishing());
            // Each pass destroys its own screen before the next row is opened.
            controller.pause().stop().destroy();
        }
    }
}
