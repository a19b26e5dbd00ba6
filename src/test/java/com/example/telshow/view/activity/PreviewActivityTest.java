/*
 * Tests the theme preview screen with theme URLs on a host that the HTTP proxy properties route to
 * a MockWebServer. Its dispatcher answers .mp4 paths with the current video response and image
 * names from the images map, and answers everything else with 404. Videos are cached under the
 * app's external files directory by the MD5 of their URL, with _temp and .mp3 variants, and cache
 * writes an empty file so the screen finds a video without downloading. Downloads run on OkHttp
 * threads, so waitFor mixes short real sleeps with looper time. Every opened screen is torn down
 * after each test, and the GreenDaoUtil singleton is reset before and after.
 */
package com.example.telshow.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.example.telshow.R;
import com.example.telshow.ThemeServerRule;
import com.example.telshow.bean.ThemeData.Theme;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.service.CallService;
import com.example.telshow.util.FakeContactsProvider;
import com.example.telshow.util.GreenDaoUtil;
import com.example.telshow.util.Md5Util;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private static final String HOST = "http://callshow-api.example/";
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Application app;
    /** The theme server's answer for a video; images are there only when put in images. */
    private volatile MockResponse video = new MockResponse().setResponseCode(404);
    /**
     * A concurrent map, also read from the server thread, keyed by the last path segment, such as
     * a.png.
     */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(GreenDaoUtil.class, "instance", null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The second token of the request line is the target, and its last segment after
                // '/' names the file.
                String path = request.getRequestLine().split(" ")[1];
                String name = path.substring(path.lastIndexOf('/') + 1);
                return name.endsWith(".mp4") ? video : images.containsKey(name)
                        ? new MockResponse().setBody(new Buffer().write(images.get(name))) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Only plain HTTP is proxied, and every theme URL below uses http.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws IOException {
        // A test that destroys a controller itself removes it from started, so each one left here
        // is torn down once.
        for (ActivityController<? extends Activity> c : started) {
            c.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(GreenDaoUtil.class, "instance", null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private static Theme theme(String video) {
        // Gson's lenient parsing accepts the unquoted keys and single quotes. The four image URLs
        // use the fixed names a, r, p and o on the same host.
        return new Gson().fromJson("{title:'Sea', caller:'Ann', video:'" + HOST + video + "', answer:'" + HOST
                + "a.png', refuse:'" + HOST + "r.png', preview:'" + HOST + "p.png', portrait:'" + HOST + "o.png'}", Theme.class);
    }

    private File file(Theme theme, String suffix) {
        // Worked example: the suffix "" is the finished video, "_temp" the partial download and
        // ".mp3" the extracted audio, all under videos/ and named by the MD5 of the video URL.
        return new File(app.getExternalFilesDir(null), "videos/" + Md5Util.md5(theme.getVideo()) + suffix);
    }

    private File cache(Theme theme) throws IOException {
        File file = file(theme, "");
        // mkdirs runs first because the videos directory may not exist yet; an empty file is
        // enough for the screen to treat the video as downloaded.
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    private PreviewActivity open(Theme theme) {
        started.add(Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("theme", theme)).setup());
        // Returns the activity of the controller just added.
        return (PreviewActivity) started.get(started.size() - 1).get();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, "x.Listener").flattenToString());
        PreferencesHelper.putBoolean(app, "application_details_settings", true);
    }

    /** Runs the main looper (and its clock) until done, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Worked example: 500 rounds of a 20 ms real sleep give about 10 s, and each round
        // advances main-looper time by 50 ms so that posted callbacks and delays run. The final
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean downloadsDone() {
        // No running OkHttp calls means every download has finished, failed or been cancelled.
        return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    /** Clicks the entry reading text in the dialog shown last (a BottomMenu). */
    private static void choose(String text) {
        // Searches the whole dialog window, since the entry may sit anywhere in its view tree.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(View view, String text) {
        // contentEquals compares the characters whatever CharSequence type holds them. The method
        // returns performClick's result, which is true only if a click listener ran.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // Depth-first over the children; the loop condition also stops at views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static int drawn(Activity activity, int id) {
        // Reports which resource the image view's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cachedThemeShowsCallerImagesAnimationAndLoopsVideo() throws Exception {
        Theme theme = theme("cached.mp4");
        File cached = cache(theme);
        PreviewActivity activity = open(theme);
        // The four requests are the four images. With images empty each gets 404, so the bundled
        // drawables checked below stay in place.
        waitFor(() -> server.getRequestCount() >= 4);
        // A short real sleep lets the failed image loads post back before the looper runs.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", ((TextView) activity.findViewById(R.id.call_show_caller_textView)).getText().toString());
        assertNotNull(activity.findViewById(R.id.call_show_answer_imageView).getAnimation());
        assertEquals(R.drawable.ic_call_answer, drawn(activity, R.id.call_show_answer_imageView));
        assertEquals(R.drawable.ic_call_refuse, drawn(activity, R.id.call_show_refuse_imageView));
        assertEquals(R.drawable.ic_default_show_call, drawn(activity, R.id.call_show_preview_imageView));
        assertEquals(R.drawable.ic_default_portrait, drawn(activity, R.id.call_show_portrait_imageView));
        ShadowVideoView videoView = shadowOf((VideoView) activity.findViewById(R.id.call_show_videoView));
        assertEquals(Uri.fromFile(cached).toString(), videoView.getVideoURIString());
        // Completing playback starts the video again, so it loops.
        videoView.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_bottom_handler).getVisibility());
    }

    @Test
    public void uncachedVideoDownloadsToTempThenRenamesAndPlays() throws Exception {
        // A 50000-byte body, so the finished file must have exactly that length.
        video = new MockResponse().setBody(new Buffer().write(new byte[50000]));
        Theme theme = theme("new.mp4");
        PreviewActivity activity = open(theme);
        View loading = activity.findViewById(R.id.preview_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);

        // Once loading hides, progress is 100, the temp file has been renamed, and the video plays
        // from the final file.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.preview_loading_progressBar)).getProgress());
        assertEquals(50000, file(theme, "").length());
        assertFalse(file(theme, "_temp").exists());
        assertEquals(Uri.fromFile(file(theme, "")).toString(),
                shadowOf((VideoView) activity.findViewById(R.id.call_show_videoView)).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_bottom_handler).getVisibility());
    }

    @Test
    public void failedDownloadKeepsLoadingAndButtonsHidden() throws Exception {
        Theme theme = theme("gone.mp4");
        PreviewActivity activity = open(theme);
        // The default 404 fails the video download; after the call ends nothing is saved and the
        // controls stay hidden.
        waitFor(PreviewActivityTest::downloadsDone);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file(theme, "").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_bottom_handler).getVisibility());
    }

    @Test
    public void leavingCancelsDownloadAndRemovesTemp() throws Exception {
        // Worked example: 100000 bytes at 10000 per second take about 10 s, so the download is
        // still running when the first progress arrives.
        video = new MockResponse().setBody(new Buffer().write(new byte[100000])).throttleBody(10000, 1, TimeUnit.SECONDS);
        Theme theme = theme("slow.mp4");
        PreviewActivity activity = open(theme);
        ProgressBar bar = activity.findViewById(R.id.preview_loading_progressBar);
        waitFor(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() < 100 && file(theme, "_temp").length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_bottom_handler).getVisibility());
        // Removing the controller from started keeps tearDown from destroying it twice. Destroying
        // the screen cancels the download, which must delete the temp file.
        started.remove(0).pause().stop().destroy();
        waitFor(PreviewActivityTest::downloadsDone);
        assertFalse(file(theme, "_temp").exists());
        assertFalse(file(theme, "").exists());
    }

    @Test
    public void setDefaultSavesThemeAndSetsItsAudioAsRingtone() throws Exception {
        grantAll();
        Theme theme = theme("ring.mp4");
        File source = cache(theme);
        // Robolectric's MediaExtractor reads tracks registered with its shadow, not files. The row's
        // bytes go to a registered stream (the provider's file needs java.io opened on this JDK).
        byte[] audio = {9, 8, 7, 6, 5};
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), audio);
        // The first row inserted into the external audio table is expected under id 1. Its output
        // stream is captured so that the written audio can be compared.
        Uri row1 = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(row1, stored);
        Button button = open(theme).findViewById(R.id.preview_set_default_button);
        button.performClick();

        // Clicking stores the video URL and the theme as JSON, then disables the button and
        // changes its text.
        assertEquals(theme.getVideo(), PreferencesHelper.getString(app, "selected_url"));
        assertEquals("Sea", new Gson().fromJson(PreferencesHelper.getString(app, "selected_bean"), Theme.class).getTitle());
        assertFalse(button.isEnabled());
        assertEquals("已设置", button.getText().toString());
        // Chooses the menu entry that also sets the ringtone. Setting it is not done when choose
        // returns, so the test waits for the system setting.
        choose("同时设置成铃声");
        waitFor(() -> Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE) != null);
        Dialog ok = ShadowDialog.getLatestDialog();
        assertTrue(ok.isShowing());

        // The ringtone points at the new row, and the extracted .mp3 is kept beside the video. The
        // row holds exactly the registered track's bytes, is flagged as a ringtone and carries the
        // theme's title.
        assertEquals(row1.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertTrue(file(theme, ".mp3").exists());
        assertArrayEquals(audio, stored.toByteArray());
        Cursor row = app.getContentResolver().query(row1, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
        assertEquals("Sea", row.getString(row.getColumnIndex(MediaStore.MediaColumns.TITLE)));
        ok.findViewById(R.id.set_ok_btn).performClick();
        assertFalse(ok.isShowing());
    }

    @Test
    public void keepRingtoneShowsOkDialogAndDefaultThemeStaysSelected() throws Exception {
        grantAll();
        Theme theme = theme("keep.mp4");
        cache(theme);
        open(theme).findViewById(R.id.preview_set_default_button).performClick();
        // The other menu entry still shows the confirmation, but no ringtone is set.
        choose("保留原来的铃声");
        Dialog ok = ShadowDialog.getLatestDialog();
        assertTrue(ok.isShowing());
        ok.findViewById(R.id.iv_back).performClick();
        assertFalse(ok.isShowing());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        // A second preview of the same theme reads the saved choice and shows the button already
        // set, while a different video leaves the button enabled.
        Button again = open(theme).findViewById(R.id.preview_set_default_button);
        assertFalse(again.isEnabled());
        assertEquals("已设置", again.getText().toString());
        assertTrue(open(theme("other.mp4")).findViewById(R.id.preview_set_default_button).isEnabled());
    }

    @Test
    public void missingPermissionShowsRepairDialogAndDoesNothing() throws Exception {
        // Without grantAll the screen lacks its grants. Setting the default then only shows the
        // repair dialog and saves nothing, and apply starts no activity.
        Theme theme = theme("perm.mp4");
        cache(theme);
        PreviewActivity activity = open(theme);
        activity.findViewById(R.id.preview_set_default_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PreferencesHelper.getString(app, "selected_url"));
        assertTrue(activity.findViewById(R.id.preview_set_default_button).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.preview_apply_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void applyOpensLiveWallpaperChooser() throws Exception {
        grantAll();
        Theme theme = theme("apply.mp4");
        cache(theme);
        PreviewActivity activity = open(theme);
        activity.findViewById(R.id.preview_apply_button).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void setWallpaperAlternatesTheTwoServicesAndSavesVoice() throws Exception {
        Theme theme = theme("wall.mp4");
        cache(theme);
        PreviewActivity activity = open(theme);
        activity.findViewById(R.id.preview_set_default_wallpaper).performClick();
        // This entry saves voice off; the entry chosen further down saves it on.
        choose("消除背景音乐");
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, first.getAction());
        ComponentName service = first.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The first choice here targets DynamicWallpaper2, and the service name and video URL are
        // both saved in SpUtil.
        assertEquals(DynamicWallpaper2.class.getName(), service.getClassName());
        assertEquals(DynamicWallpaper2.class.getName(), SpUtil.getInstance().getCurrentService());
        assertEquals(theme.getVideo(), SpUtil.getInstance().getWallpaperPath());
        assertFalse(SpUtil.getInstance().isWallpaperVoice());

        // the system applies the chosen service; the next choice goes to the other one
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(service);
        activity.findViewById(R.id.preview_set_default_wallpaper).performClick();
        choose("保留背景音乐");
        ComponentName next = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // With DynamicWallpaper2 active, the next choice goes to DynamicWallpaper1.
        assertEquals(DynamicWallpaper1.class.getName(), next.getClassName());
        assertEquals(DynamicWallpaper1.class.getName(), SpUtil.getInstance().getCurrentService());
        assertTrue(SpUtil.getInstance().isWallpaperVoice());
    }

    @Test
    public void wallpaperServicesLoopSavedVideoWithSoundPerVoice() throws Exception {
        Theme theme = theme("live.mp4");
        String path = cache(theme).getPath();
        // Registers the cached file with a 1000 ms duration and no preparation delay so that the
        // players can start. The create listener then records players in creation order.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // SpUtil is set up directly here, as no preview screen runs in this test.
        SpUtil.init(app);
        SpUtil.getInstance().setWallpaperPath(theme.getVideo());
        SpUtil.getInstance().setWallpaperVoice(true);
        // each service reads SpUtil afresh (as after a restart of the app)
        Robolectric.buildService(DynamicWallpaper1.class).create().get().onCreateEngine()
                .onSurfaceCreated(new SurfaceView(app).getHolder());
        SpUtil.getInstance().setWallpaperVoice(false);
        Robolectric.buildService(DynamicWallpaper2.class).create().get().onCreateEngine()
                .onSurfaceCreated(new SurfaceView(app).getHolder());

        // Worked check: the first service, made with voice on, plays at volume 1, and the second,
        // made with voice off, at 0. Both loop the cached file found through the saved URL.
        for (int i = 0; i < 2; i++) {
            assertEquals(DataSource.toDataSource(path), shadowOf(players.get(i)).getDataSource());
            assertTrue(players.get(i).isLooping() && players.get(i).isPlaying());
            assertEquals(i == 0 ? 1f : 0f, shadowOf(players.get(i)).getLeftVolume(), 0f);
        }
    }

    @Test
    public void contactPickedFromPreviewGetsThisThemeWhenCalling() throws Exception {
        grantAll();
        // The 2x1 and 1x2 images let the overlay's drawables be told apart from the bundled ones
        // by their shape.
        images.put("a.png", ThemeServerRule.png(2, 1));
        images.put("r.png", ThemeServerRule.png(1, 2));
        FakeContactsProvider.install().add(1, "Bob", "Bob", "555", null);
        Theme theme = theme("bob.mp4");
        File video = cache(theme);
        PreviewActivity preview = open(theme);
        preview.findViewById(R.id.preview_set_contact_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        // The contact picker is started for a result with request code 1111.
        assertEquals(1111, pick.requestCode);
        started.add(Robolectric.buildActivity(ContactsActivity.class, pick.intent).setup());
        Activity contacts = started.get(started.size() - 1).get();
        // Runs the looper so the contact list is bound before a row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) contacts.findViewById(R.id.contacts_rv)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the row at position 1 finishes the picker, and its result is passed back to the
        // preview by hand.
        assertTrue(contacts.isFinishing());
        shadowOf(preview).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());

        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
        // Starting the service with call_state 1 and number 555 shows its overlay, which is the
        // first view added to the window manager.
        service.withIntent(new Intent().putExtra("call_state", 1).putExtra("phone_number", "555")).startCommand(0, 1);
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().get(0);
        ImageView answer = overlay.findViewById(R.id.call_show_answer_imageView);
        ImageView refuse = overlay.findViewById(R.id.call_show_refuse_imageView);
        // the theme's images: answer wide, refuse tall (the bundled ones are round)
        waitFor(() -> answer.getDrawable().getIntrinsicWidth() > answer.getDrawable().getIntrinsicHeight()
                && refuse.getDrawable().getIntrinsicWidth() < refuse.getDrawable().getIntrinsicHeight());
        // The overlay plays the same cached video that the preview chose for this contact.
        assertEquals(Uri.fromFile(video).toString(),
                shadowOf((VideoView) overlay.findViewById(R.id.call_show_videoView)).getVideoURIString());
        service.destroy();
    }

    @Test
    public void backArrowClosesScreenWithEmptyBannerSlot() throws Exception {
        Theme theme = theme("back.mp4");
        cache(theme);
        PreviewActivity activity = open(theme);
        // The banner slot stays empty, and the back arrow then finishes the screen.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_ad)).getChildCount());
        activity.findViewById(R.id.preview_back_imageView).performClick();
        assertTrue(activity.isFinishing());
    }
}
