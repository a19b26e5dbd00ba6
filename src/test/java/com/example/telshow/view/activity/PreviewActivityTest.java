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
import android.view.*;
import android.widget.*;

import com.example.telshow.R;
import com.example.telshow.bean.Contact;
import com.example.telshow.bean.ThemeData.Theme;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.util.GreenDaoUtil;
import com.example.telshow.util.Md5Util;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private static final String HOST = "http://callshow-api.example/";
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<PreviewActivity>> started = new ArrayList<>();
    private Application app;
    /** The theme server's answer for a video; images are never there. */
    private volatile MockResponse video = new MockResponse().setResponseCode(404);

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(GreenDaoUtil.class, "instance", null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getRequestLine().contains(".mp4") ? video : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws IOException {
        for (ActivityController<PreviewActivity> c : started) {
            c.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(GreenDaoUtil.class, "instance", null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private static Theme theme(String video) {
        return new Gson().fromJson("{title:'Sea', caller:'Ann', video:'" + HOST + video + "', answer:'" + HOST
                + "a.png', refuse:'" + HOST + "r.png', preview:'" + HOST + "p.png', portrait:'" + HOST + "o.png'}", Theme.class);
    }

    private File file(Theme theme, String suffix) {
        return new File(app.getExternalFilesDir(null), "videos/" + Md5Util.md5(theme.getVideo()) + suffix);
    }

    private File cache(Theme theme) throws IOException {
        File file = file(theme, "");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    private PreviewActivity open(Theme theme) {
        started.add(Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("theme", theme)).setup());
        return started.get(started.size() - 1).get();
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
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean downloadsDone() {
        return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    /** Clicks the entry reading text in the dialog shown last (a BottomMenu). */
    private static void choose(String text) {
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static int drawn(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cachedThemeShowsCallerImagesAnimationAndLoopsVideo() throws Exception {
        Theme theme = theme("cached.mp4");
        File cached = cache(theme);
        PreviewActivity activity = open(theme);
        waitFor(() -> server.getRequestCount() >= 4);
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
        videoView.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_bottom_handler).getVisibility());
    }

    @Test
    public void uncachedVideoDownloadsToTempThenRenamesAndPlays() throws Exception {
        video = new MockResponse().setBody(new Buffer().write(new byte[50000]));
        Theme theme = theme("new.mp4");
        PreviewActivity activity = open(theme);
        View loading = activity.findViewById(R.id.preview_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);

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
        waitFor(PreviewActivityTest::downloadsDone);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file(theme, "").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_bottom_handler).getVisibility());
    }

    @Test
    public void leavingCancelsDownloadAndRemovesTemp() throws Exception {
        video = new MockResponse().setBody(new Buffer().write(new byte[100000])).throttleBody(10000, 1, TimeUnit.SECONDS);
        Theme theme = theme("slow.mp4");
        PreviewActivity activity = open(theme);
        ProgressBar bar = activity.findViewById(R.id.preview_loading_progressBar);
        waitFor(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() < 100 && file(theme, "_temp").length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_bottom_handler).getVisibility());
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
        Uri row1 = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(row1, stored);
        Button button = open(theme).findViewById(R.id.preview_set_default_button);
        button.performClick();

        assertEquals(theme.getVideo(), PreferencesHelper.getString(app, "selected_url"));
        assertEquals("Sea", new Gson().fromJson(PreferencesHelper.getString(app, "selected_bean"), Theme.class).getTitle());
        assertFalse(button.isEnabled());
        assertEquals("已设置", button.getText().toString());
        choose("同时设置成铃声");
        Dialog ok = ShadowDialog.getLatestDialog();
        assertTrue(ok.isShowing());
        waitFor(() -> Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE) != null);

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
        choose("保留原来的铃声");
        Dialog ok = ShadowDialog.getLatestDialog();
        assertTrue(ok.isShowing());
        ok.findViewById(R.id.iv_back).performClick();
        assertFalse(ok.isShowing());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        Button again = open(theme).findViewById(R.id.preview_set_default_button);
        assertFalse(again.isEnabled());
        assertEquals("已设置", again.getText().toString());
        assertTrue(open(theme("other.mp4")).findViewById(R.id.preview_set_default_button).isEnabled());
    }

    @Test
    public void missingPermissionShowsRepairDialogAndDoesNothing() throws Exception {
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
        choose("消除背景音乐");
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, first.getAction());
        ComponentName service = first.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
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
        assertEquals(DynamicWallpaper1.class.getName(), next.getClassName());
        assertEquals(DynamicWallpaper1.class.getName(), SpUtil.getInstance().getCurrentService());
        assertTrue(SpUtil.getInstance().isWallpaperVoice());
    }

    @Test
    public void wallpaperServicesLoopSavedVideoWithSoundPerVoice() throws Exception {
        Theme theme = theme("live.mp4");
        String path = cache(theme).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SpUtil.init(app);
        SpUtil.getInstance().setWallpaperPath(theme.getVideo());
        SpUtil.getInstance().setWallpaperVoice(true);
        // each service reads SpUtil afresh (as after a restart of the app)
        Robolectric.buildService(DynamicWallpaper1.class).create().get().onCreateEngine()
                .onSurfaceCreated(new SurfaceView(app).getHolder());
        SpUtil.getInstance().setWallpaperVoice(false);
        Robolectric.buildService(DynamicWallpaper2.class).create().get().onCreateEngine()
                .onSurfaceCreated(new SurfaceView(app).getHolder());

        for (int i = 0; i < 2; i++) {
            assertEquals(DataSource.toDataSource(path), shadowOf(players.get(i)).getDataSource());
            assertTrue(players.get(i).isLooping() && players.get(i).isPlaying());
            assertEquals(i == 0 ? 1f : 0f, shadowOf(players.get(i)).getLeftVolume(), 0f);
        }
    }

    @Test
    public void contactHandedBackGetsThisTheme() throws Exception {
        Theme first = theme("c1.mp4");
        Theme second = theme("c2.mp4");
        cache(first);
        cache(second);
        Intent data = new Intent().putExtra("contact", new Contact("Bob"));
        shadowOf(open(first)).callOnActivityResult(1111, Activity.RESULT_OK, data);
        shadowOf(open(second)).callOnActivityResult(1111, Activity.RESULT_OK, data);

        ContactsEntity entity = GreenDaoUtil.getInstance(app).getDaoSession().getContactsEntityDao().queryBuilder()
                .where(ContactsEntityDao.Properties.Name.eq("Bob")).unique();
        assertEquals(Md5Util.md5(second.getVideo()), entity.getKeyword());
        assertEquals(second.getAnswer(), entity.getAnswerImgUrl());
        assertEquals(second.getRefuse(), entity.getRefuseImgUrl());
    }

    @Test
    public void backArrowClosesScreenWithEmptyBannerSlot() throws Exception {
        Theme theme = theme("back.mp4");
        cache(theme);
        PreviewActivity activity = open(theme);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_ad)).getChildCount());
        activity.findViewById(R.id.preview_back_imageView).performClick();
        assertTrue(activity.isFinishing());
    }
}
