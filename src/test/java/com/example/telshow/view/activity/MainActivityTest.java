/*
 * Drives the main screen and the splash screens with Robolectric controllers. It checks the launch
 * counter, the rating prompt, the splash shown on return from home, and the exit confirmation.
 * Launch counts and the rated flag are seeded in preferences before an activity starts. The main
 * looper is then advanced by a second so that the delayed rating dialog can appear. Every
 * controller made through launch is kept in a list and closed after each test, and ThemeServerRule
 * is applied around every test.
 */
package com.example.telshow.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.example.telshow.SplashActivity2;
import com.example.telshow.ThemeServerRule;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.dao.PreferencesHelper;
import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ThemeServerRule server = new ThemeServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    /**
     * Runs create, start, resume and the rest of setup. It registers the controller so that
     * tearDown closes it even when an assertion fails.
     */
    private <T extends BaseActivity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /**
     * Pops one recorded start intent from the application's shadow, or returns null when none is
     * left; calling it in a loop empties the record.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachLaunchIsCountedOnceAndTheThirdAsksForARating() {
        // Starting at 2 means the one real launch below must bring the count to 3, the value that
        // brings up the prompt.
        PreferencesHelper.putInt(app, "launcher_count", 2);
        // a splash rebuilt (e.g. rotated) is no new launch
        launch(SplashActivity.class, null).recreate();
        assertEquals(3, PreferencesHelper.getInt(app, "launcher_count"));

        MainActivity main = launch(MainActivity.class, null).get();
        while (nextStarted() != null) ;
        // The prompt is posted with a delay; advancing one second of looper time lets it show.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PreferencesHelper.getBoolean(main, "has_rate", false));
        // The positive button records the rating and opens the store page for this package.
        assertEquals("market://details?id=com.example.telshow", nextStarted().getDataString());
    }

    @Test
    public void rateDialogOn13WhateverHasRateAndOn23OnlyUnlessRated() {
        // Worked cases: 13 shows the prompt even with has_rate true, 23 shows it only when
        // has_rate is false, and 22 shows nothing.
        AlertDialog on13 = rateDialogAt(13, true);
        assertNotNull(on13);
        click(on13.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(on13.isShowing());
        // The negative button stores has_rate as false; the default of true passed to getBoolean
        // proves a value was written.
        assertFalse(PreferencesHelper.getBoolean(app, "has_rate", true));

        assertNull(rateDialogAt(23, true));
        assertNotNull(rateDialogAt(23, false));
        assertNull(rateDialogAt(22, false));
    }

    private AlertDialog rateDialogAt(int launchCount, boolean hasRate) {
        PreferencesHelper.putInt(app, "launcher_count", launchCount);
        PreferencesHelper.putBoolean(app, "has_rate", hasRate);
        // ShadowAlertDialog keeps the latest dialog across launches, so a new prompt is detected
        // by comparing identity before and after the launch.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch(MainActivity.class, null);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    @Test
    public void ratePromptIsDroppedWhenTheScreenClosesWithinItsSecond() {
        PreferencesHelper.putInt(app, "launcher_count", 3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Destroying the screen before the one-second delay elapses must drop the pending prompt,
        // so the latest dialog stays the earlier one.
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void comingBackAfterHomeShowsSplash2OnceThenTheScreenAgain() {
        ActivityController<MainActivity> main = launch(MainActivity.class, null);
        // userLeaving plays the home key before the screen goes to the background, and coming back
        // then starts SplashActivity2.
        main.userLeaving().pause().stop();
        main.restart().resume();
        assertEquals(SplashActivity2.class.getName(), nextStarted().getComponent().getClassName());

        // SplashActivity2 covers the screen and leaves after its delay
        main.userLeaving().pause();
        ActivityController<SplashActivity2> splash2 = launch(SplashActivity2.class, null);
        main.stop();
        assertFalse(splash2.get().isFinishing());
        // SplashActivity2's delay fits within one second of looper time, after which it finishes
        // itself.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(splash2.get().isFinishing());
        splash2.pause();
        main.restart().resume();
        splash2.stop().destroy();
        // Returning from the splash itself must not start another one.
        assertNull(nextStarted());
    }

    @Test
    public void onlyHomeNotAnotherScreenOfTheAppCountsAndPreviewReactsToo() {
        ActivityController<MainActivity> main = launch(MainActivity.class, null);
        // Opening another screen of the app follows the same order of pause, launch and stop, and
        // the intents started so far are drained.
        main.userLeaving().pause();
        Bundle extras = new Bundle();
        extras.putSerializable("theme", new Gson().fromJson("{\"title\":\"t\",\"video\":\"http://callshow-api.example/media/t.mp4\"}", ThemeData.Theme.class));
        ActivityController<PreviewActivity> preview = launch(PreviewActivity.class, new Intent().putExtras(extras));
        main.stop();
        while (nextStarted() != null) ;

        // Pressing home on the preview screen and then resuming starts SplashActivity2 as well.
        preview.userLeaving().pause().stop();
        preview.restart().resume();
        assertEquals(SplashActivity2.class.getName(), nextStarted().getComponent().getClassName());

        preview.pause();
        // Going back from the preview to the main screen is not a return from home, so nothing is
        // started.
        main.restart().resume();
        preview.stop().destroy();
        assertNull(nextStarted());
    }

    @Test
    public void backAsksBeforeExitingAndOnlyConfirmingCloses() {
        MainActivity main = launch(MainActivity.class, null).get();
        // The first back press shows a confirmation instead of finishing.
        pressBack(main);
        // The exit dialog is the support-library AlertDialog, so it is read through ShadowDialog
        // rather than ShadowAlertDialog.
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        pressBack(main);
        exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }

    /**
     * Clicks, then runs the queued main-looper work so that listeners posting their effects have
     * finished before the assertions.
     */
    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dispatches a full down and up pair so the activity sees a complete key press whichever event
     * it handles, then flushes the looper.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
