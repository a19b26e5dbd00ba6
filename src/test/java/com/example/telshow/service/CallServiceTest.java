/*
 * Exercises CallService, with the call overlay it adds to the window manager and the missed-call
 * assistant, by sending it intents that carry call_state and phone_number through call(). Contacts
 * come from FakeContactsProvider and theme images from a ThemeServerRule that records each
 * request. Answer and end requests are caught by a TelecomManager shadow whose static flags setUp
 * clears. The GreenDaoUtil, WindowManagerUtil and CallUtil singletons are nulled before and after
 * each test so none keeps an earlier context, and tearDown also stops the torch, destroys the
 * service and tears Glide down. Views are looked up in every window the shadow window manager
 * holds, and asynchronous results are awaited with waitFor.
 */
package com.example.telshow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.example.telshow.R;
import com.example.telshow.ThemeServerRule;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.flash.FlashLightManager;
import com.example.telshow.flash.FlashUtil;
import com.example.telshow.util.CallUtil;
import com.example.telshow.util.FakeContactsProvider;
import com.example.telshow.util.GreenDaoUtil;
import com.example.telshow.util.Md5Util;
import com.example.telshow.util.WindowManagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallServiceTest.RecordingTelecomManager.class)
public class CallServiceTest {

    /** Robolectric's own shadow records neither call. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the test can read them without reaching the shadow instance; setUp resets both
         * before each test.
         */
        static boolean accepted;
        static boolean ended;

        @Implementation
        protected void acceptRingingCall() {
            accepted = true;
        }

        @Implementation
        public boolean endCall() {
            ended = true;
            // Returning true reports the call as ended to the code that asked.
            return true;
        }
    }

    private static final String NUMBER = "13800000000";
    @Rule
    public ThemeServerRule themes = new ThemeServerRule();
    private Application app;
    private FakeContactsProvider contacts;
    private ServiceController<CallService> service;

    /** Drops the singletons that keep the context (and database) of an earlier test. */
    private static void resetSingletons() throws Exception {
        // Any static field whose type is the class itself is taken as that class's instance and
        // set to null; other fields are left alone.
        for (Class<?> c : new Class<?>[]{GreenDaoUtil.class, WindowManagerUtil.class, CallUtil.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    // Needed because these instance fields may be private.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        // Both flags are static on CallService and outlive a test, so each test starts as a new,
        // unanswered call.
        CallService.IS_NEW_CALL = true;
        CallService.IS_ANSWER = false;
        RecordingTelecomManager.accepted = false;
        RecordingTelecomManager.ended = false;
        contacts = FakeContactsProvider.install();
        // Only create() runs here; each call() then delivers a start command to this same service.
        service = Robolectric.buildService(CallService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        FlashUtil.getInstance().stopFlash();
        Thread.sleep(1000);
        service.destroy();
        Glide.tearDown();
        resetSingletons();
    }

    private void call(int state, String number) {
        // state uses TelephonyManager's call states: 0 idle, 1 ringing, 2 off-hook.
        // startCommand(0, 1) passes flags 0 and start id 1.
        service.withIntent(new Intent().putExtra("call_state", state).putExtra("phone_number", number))
                .startCommand(0, 1);
    }

    /** The view with this id in an overlay of the window manager, or null. */
    private <T extends View> T find(int id) {
        // The overlays are added to the window manager, not to an activity, so the lookup walks
        // every added view and returns the first one holding the id.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(id) != null) return v.findViewById(id);
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 passes of a 10 ms sleep plus an idle, about 10 s. The condition is checked
        // before the first idle, so one that already holds returns at once.
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) return true;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return false;
    }

    /** Width / height of the bitmap the portrait shows. */
    private static float aspect(ImageView view) {
        // Returns 0 when no bitmap drawable is set yet, which matches none of the ratios the tests
        // wait for (1 and 2).
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return (float) b.getWidth() / b.getHeight();
    }

    /** The torch has finished blinking: off, and not switched on again within a blink cycle. */
    private static void assertTorchStaysOff() throws Exception {
        // The 1 s sleep lets a blink in progress finish. After that, 35 checks 20 ms apart, about
        // 700 ms, must all see the torch off.
        Thread.sleep(1000);
        for (int i = 0; i < 35; i++) {
            assertFalse(FlashLightManager.getInstance().getFlashLightState());
            Thread.sleep(20);
        }
    }

    @Test
    public void phoneStateWithNumberReachesCallServiceThroughForegroundService() {
        // A ringing broadcast without a number must start no service.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
        Intent foreground = shadowOf(app).getNextStartedService();
        assertEquals(CallForegroundService.class.getName(), foreground.getComponent().getClassName());
        // The foreground service is run by hand with the intent the receiver sent, and must pass
        // state and number on to CallService. 10 is a default no call state uses, so a missing
        // extra fails the check.
        Robolectric.buildService(CallForegroundService.class, foreground).create().startCommand(0, 1);
        Intent call = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), call.getComponent().getClassName());
        assertEquals(TelephonyManager.CALL_STATE_RINGING, call.getIntExtra("call_state", 10));
        assertEquals(NUMBER, call.getStringExtra("phone_number"));

        // restarted by the system after being killed: no intent, nothing to pass on
        Robolectric.buildService(CallForegroundService.class).create().get().onStartCommand(null, 0, 2);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void ringingShowsCallerOverlayWithBlinkingTorch() throws Exception {
        // The 8x4 PNG portrait has aspect 2, which tells the contact's photo apart from the square
        // default portrait (aspect 1).
        contacts.add(1, "张三", "zhang san", NUMBER, ThemeServerRule.png(8, 4));
        // With menu_led_flash on, ringing blinks the torch; waitFor only needs to see it on once.
        PreferencesHelper.putBoolean(app, "menu_led_flash", true);
        call(1, NUMBER);
        assertEquals("张三", text(R.id.call_show_caller_textView));
        assertEquals(NUMBER, text(R.id.call_show_number_textView));
        final ImageView portrait = find(R.id.call_show_portrait_imageView);
        assertTrue(waitFor(() -> aspect(portrait) == 2f));
        assertTrue(waitFor(() -> FlashLightManager.getInstance().getFlashLightState()));
    }

    @Test
    public void videoAndButtonImagesComeFromContactThenThemeThenBundled() throws Exception {
        String host = "http://callshow-api.example/";
        // selected_url is the theme video, and selected_bean holds the theme's answer and refuse
        // image URLs as JSON, all on the host the proxy sends to the rule.
        PreferencesHelper.putString(app, "selected_url", host + "theme.mp4");
        PreferencesHelper.putString(app, "selected_bean",
                "{\"answer\":\"" + host + "theme_a.png\",\"refuse\":\"" + host + "theme_r.png\"}");
        File videos = new File(app.getExternalFilesDir(null), "videos");
        videos.mkdirs();

        // unknown caller, theme video not cached: bundled video, default portrait, theme buttons
        call(1, "10000");
        // The bundled video is an android.resource URI whose authority is the package and whose
        // last segment is the raw resource id, checked here by resource name.
        Uri bundled = Uri.parse(video());
        assertEquals(app.getPackageName(), bundled.getAuthority());
        assertEquals("com.example.telshow:raw/default_call_video",
                app.getResources().getResourceName(Integer.parseInt(bundled.getLastPathSegment())));
        final ImageView portrait = find(R.id.call_show_portrait_imageView);
        assertTrue(waitFor(() -> aspect(portrait) == 1f));
        // No images are registered for these names, so only the requests for the theme's pair are
        // checked.
        assertTrue(requested("theme_a.png", "theme_r.png"));
        // State 0 (idle) ends this call before the next one.
        call(0, "10000");

        // a caller with a ContactsEntity whose video is not there: cached theme video, own buttons
        File themeVideo = new File(videos, Md5Util.md5(host + "theme.mp4"));
        themeVideo.createNewFile();
        contacts.add(2, "李四", "li si", NUMBER, null);
        // Stored under the contact's name 李四, with its own answer and refuse URLs and the keyword
        // own.
        GreenDaoUtil.getInstance(app).getDaoSession().getContactsEntityDao().insert(
                new ContactsEntity(null, "李四", host + "own_a.png", host + "own_r.png", "own"));
        call(1, NUMBER);
        assertEquals(Uri.fromFile(themeVideo).toString(), video());
        assertTrue(requested("own_a.png", "own_r.png"));
        call(0, NUMBER);

        // and with its video stored under videos/<keyword>
        File ownVideo = new File(videos, "own");
        // Once videos/own exists, it is used for this caller instead of the cached theme video.
        ownVideo.createNewFile();
        call(1, NUMBER);
        assertEquals(Uri.fromFile(ownVideo).toString(), video());
    }

    private String video() {
        return shadowOf((VideoView) find(R.id.call_show_videoView)).getVideoURIString();
    }

    /** True once the server has been asked for each of the files. */
    private boolean requested(String... files) throws Exception {
        // Request lines are collected as they arrive, and each file waits until its name appears
        // anywhere in them, so the files may come in any order. A 10 s gap with no request gives
        // false.
        StringBuilder lines = new StringBuilder();
        for (String file : files) {
            while (lines.indexOf(file) < 0) {
                RecordedRequest r = themes.takeRequest();
                if (r == null) return false;
                lines.append(r.getRequestLine());
            }
        }
        return true;
    }

    @Test
    public void callerWithNoButtonImagesGetsTheBundledOnesNotThePreviousCallers() throws Exception {
        // 2x1 images give aspect 2, unlike the bundled button drawables.
        themes.images.put("own_a.png", ThemeServerRule.png(2, 1));
        themes.images.put("own_r.png", ThemeServerRule.png(2, 1));
        contacts.add(2, "李四", "li si", NUMBER, null);
        GreenDaoUtil.getInstance(app).getDaoSession().getContactsEntityDao().insert(new ContactsEntity(null, "李四",
                "http://callshow-api.example/own_a.png", "http://callshow-api.example/own_r.png", "own"));
        call(1, NUMBER);
        final ImageView answer = find(R.id.call_show_answer_imageView);
        final ImageView refuse = find(R.id.call_show_refuse_imageView);
        assertTrue(waitFor(() -> aspect(answer) == 2f && aspect(refuse) == 2f));
        call(0, NUMBER);

        // The next caller, unknown, must show the bundled drawables, checked by resource id, not
        // 李四's images still held by the same views.
        call(1, "10000");
        assertEquals(R.drawable.ic_call_answer, shadowOf(answer.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_call_refuse, shadowOf(refuse.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void answerAndRefuseButtonsGoThroughTelecomAndCloseTheOverlay() throws Exception {
        // The torch blinks while ringing, so answering must also stop it, as assertTorchStaysOff
        // checks.
        PreferencesHelper.putBoolean(app, "menu_led_flash", true);
        call(1, NUMBER);
        find(R.id.call_show_answer_imageView).performClick();
        assertTrue(RecordingTelecomManager.accepted);
        // A missing video view means the overlay was removed.
        assertNull(find(R.id.call_show_videoView));
        assertTorchStaysOff();

        call(1, NUMBER);
        find(R.id.call_show_refuse_imageView).performClick();
        assertTrue(RecordingTelecomManager.ended);
        assertNull(find(R.id.call_show_videoView));
    }

    @Test
    public void missedCallShowsAssistantWhoseButtonsDialMessageAndHide() {
        contacts.add(1, "张三", "zhang san", NUMBER, null);
        // Ringing followed by idle without answering is a missed call: the overlay goes and the
        // assistant shows the number and the contact's name.
        call(1, NUMBER);
        call(0, NUMBER);
        assertNull(find(R.id.call_show_videoView));
        assertEquals(NUMBER, text(R.id.tv_phone));
        assertEquals("张三", text(R.id.tv_contacts));
        find(R.id.iv_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + NUMBER, dial.getDataString());
        // Each assistant button also hides it, so a new missed call is made before the next button
        // is tried.
        assertNull(find(R.id.tv_phone));

        call(1, NUMBER);
        call(0, NUMBER);
        find(R.id.iv_message).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + NUMBER, sms.getDataString());
        assertEquals("您好！我现在有事~一会儿在和您联系", sms.getStringExtra("sms_body"));
        assertNull(find(R.id.tv_phone));

        call(1, NUMBER);
        call(0, NUMBER);
        find(R.id.iv_back).performClick();
        assertNull(find(R.id.tv_phone));
    }

    @Test
    public void answeredCallOrAssistantOffShowsNoAssistant() {
        call(1, NUMBER);
        // Off-hook (2) after ringing is an answered call: the overlay closes, and the idle that
        // follows brings no assistant.
        call(2, NUMBER);
        assertNull(find(R.id.call_show_videoView));
        call(0, NUMBER);
        assertNull(find(R.id.tv_phone));

        // With call_assistant off, even a missed call shows no assistant.
        PreferencesHelper.putBoolean(app, "call_assistant", false);
        call(1, NUMBER);
        call(0, NUMBER);
        assertNull(find(R.id.call_show_videoView));
        assertNull(find(R.id.tv_phone));
    }

    @Test
    public void colorPhoneOffShowsNothingAndStopsTorch() throws Exception {
        // With the colour phone off, a ringing call shows no overlay, and a torch already flashing
        // from startFlash is stopped.
        PreferencesHelper.putBoolean(app, "menu_color_phone_enable", false);
        PreferencesHelper.putBoolean(app, "menu_led_flash", true);
        FlashUtil.getInstance().startFlash();
        call(1, NUMBER);
        assertNull(find(R.id.call_show_videoView));
        assertTorchStaysOff();
    }
}
