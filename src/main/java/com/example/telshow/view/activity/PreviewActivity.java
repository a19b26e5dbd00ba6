/*
 * Shows a full-screen preview of one incoming-call theme, which arrives as the intent extra
 * "theme", and lets the user apply it in several ways: as the default call show, for one contact,
 * as a live wallpaper, or as the ringtone. onCreate binds the views and loads the answer, refuse,
 * preview and portrait images with Glide. It plays the theme video from an on-disk cache named by
 * the MD5 of its URL; when that file is missing, it downloads to a "_temp" name, renames the file
 * on success and then plays it. The theme field is shared by every click handler and by
 * cancelDownload, which runs from onDestroy. Choosing the default saves the URL and the theme JSON
 * in preferences and can demux the video's audio into an MP3 that becomes the ringtone.
 */
package com.example.telshow.view.activity;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.telshow.AdsView;
import com.example.telshow.R;
import com.example.telshow.SplashActivity2;
import com.example.telshow.bean.Contact;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.util.GreenDaoUtil;
import com.example.telshow.util.Md5Util;
import com.example.telshow.util.OkDialogUtil;
import com.example.telshow.util.PermissionsUtil;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.BottomMenu;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * homeKeyPressed, read and cleared in onResume, is not declared here, so it comes from
 * BaseActivity.
 */
public class PreviewActivity extends BaseActivity {


    //预览图片
    private ImageView callShowPreviewImageView;
    //通话状态下的头像
    private ImageView callShowPortraitImageView;
    //通话状态下的接通按钮
    private ImageView callShowAnswerImageView;
    //通话状态下的拒接按钮
    private ImageView callShowRefuseImageView;
    /**
     * btnApply opens the system live wallpaper chooser, and btnDefault shows whether this theme is
     * the saved default.
     */
    private ImageView btnApply;
    private Button btnDefault, setWallpaper;

    //播放器
    private VideoView videoView;
    //视频加载菊花
    private ProgressBar loadingProgressBar;
    //视频加载背景
    private View loadingView;
    //底部按钮区域
    private View bottomHandlerView;

    /**
     * Read once from the launching intent. If the extra is missing it stays null, and none of the
     * theme images, the video, the default button or the apply button get set up.
     */
    private ThemeData.Theme theme;

    /**
     * Static, so every instance shares one Handler. Here it is used only to defer the
     * answer-button animation.
     */
    private static Handler handler = new Handler();

    /**
     * Container for the banner that AdsView.showBanner2 fills; the banner is released with
     * destroyBanner2 in onDestroy.
     */
    LinearLayout ll_ad;



    /**
     * Plays the cached video if it has already been downloaded. The cache path is <external files
     * dir>/videos/<MD5 of the video URL>, with no extension. Returns true only when that file
     * exists and playback has started. Returns false when theme is null or the file is absent, and
     * the caller then starts a download.
     */
    private boolean loadVideoFile(){
        if (theme != null){
            String path =  getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo());
            File videoFile = new File(path);
            if (videoFile.exists()) {
                //播放视频
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.fromFile(videoFile));
                videoView.start();

                // Restarting on completion makes the preview loop for as long as the screen is
                // open.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        videoView.start();
                    }
                });

                // The bottom action bar is made visible only here, once a playable file exists;
                // onCreate hides it while the download runs.
                bottomHandlerView.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // These are global dialog settings, set before any BottomMenu on this screen is shown.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;
        callShowPreviewImageView = findViewById(R.id.call_show_preview_imageView);
        loadingProgressBar = findViewById(R.id.preview_loading_progressBar);
        loadingView = findViewById(R.id.preview_loading);
        callShowPortraitImageView = findViewById(R.id.call_show_portrait_imageView);
        callShowAnswerImageView = findViewById(R.id.call_show_answer_imageView);
        callShowRefuseImageView = findViewById(R.id.call_show_refuse_imageView);
        btnDefault = findViewById(R.id.preview_set_default_button);
        btnApply = findViewById(R.id.preview_apply_button);
        setWallpaper = findViewById(R.id.preview_set_default_wallpaper);


        /**
         * 设置动态壁纸，并选择是否保留背景音乐
         */
        setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil sp=SpUtil.getInstance();
                // The remote video URL, not a local file path, is what is stored as the wallpaper
                // path.
                sp.setWallpaperPath(theme.getVideo());
                // Alternates between the two wallpaper services: if DynamicWallpaper2 is the
                // current service, the choice switches to DynamicWallpaper1, and otherwise to
                // DynamicWallpaper2. The test compares the full class name as a string.
                if(WallpaperUtil.getCurrentService(PreviewActivity.this).equals("com.example.telshow.view.activity.DynamicWallpaper2")) {
                    BottomMenu.show(PreviewActivity.this, new String[]{
                            "保留背景音乐", "消除背景音乐"
                    }, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String text, int index) {
                            // Both items set the same service; they differ only in the voice flag,
                            // true for index 0 and false for index 1.
                            switch (index) {
                                case 0:
                                    //保留背景音乐
                                    sp.setCurrentService("com.example.telshow.view.activity.DynamicWallpaper1");
                                    DynamicWallpaper1.setToWallPaper(PreviewActivity.this, DynamicWallpaper1.class);
                                    sp.setWallpaperVoice(true);
                                    break;
                                case 1:
                                    //消除背景音乐
                                    sp.setCurrentService("com.example.telshow.view.activity.DynamicWallpaper1");
                                    DynamicWallpaper1.setToWallPaper(PreviewActivity.this, DynamicWallpaper1.class);
                                    sp.setWallpaperVoice(false);
                                    break;
                            }
                        }
                    }).setTitle("请选择背景音乐模式！");
                }else {
                    BottomMenu.show(PreviewActivity.this, new String[]{
                            "保留背景音乐", "消除背景音乐"
                    }, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String text, int index) {
                            switch (index) {
                                case 0:
                                    //保留背景音乐
                                    sp.setCurrentService("com.example.telshow.view.activity.DynamicWallpaper2");
                                    DynamicWallpaper2.setToWallPaper(PreviewActivity.this, DynamicWallpaper2.class);
                                    sp.setWallpaperVoice(true);
                                    break;
                                case 1:
                                    //消除背景音乐
                                    sp.setCurrentService("com.example.telshow.view.activity.DynamicWallpaper2");
                                    DynamicWallpaper2.setToWallPaper(PreviewActivity.this, DynamicWallpaper2.class);
                                    sp.setWallpaperVoice(false);
                                    break;
                            }
                        }
                    }).setTitle("请选择背景音乐模式！");
                }
            }
        });
        // 指定联系人：该联系人来电时使用本主题（结果见 onActivityResult 的 1111）
        findViewById(R.id.preview_set_contact_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permissions the click does nothing, and the contact picker never
                // opens.
                if (!PermissionsUtil.checkPermissions(PreviewActivity.this)) {
                    return;
                }
                // The whole theme travels to ContactsActivity as a Serializable extra.
                startActivityForResult(new Intent(PreviewActivity.this, ContactsActivity.class).putExtra("theme", theme), 1111);
            }
        });
        videoView = findViewById(R.id.call_show_videoView);
        bottomHandlerView = findViewById(R.id.preview_bottom_handler);
        TextView textCaller = findViewById(R.id.call_show_caller_textView);

        findViewById(R.id.preview_back_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.onBackPressed();
                finish();
            }
        });

        //读取主题并加载
        if (getIntent().getExtras() != null){
            // The cast requires the extra to be a ThemeData.Theme; anything else throws
            // ClassCastException.
            theme = (ThemeData.Theme) getIntent().getExtras().getSerializable("theme");
            if (theme != null){
                textCaller.setText(theme.getCaller());
                // Posted rather than started inline, so the animation begins in a later message on
                // the handler's thread, after onCreate has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_call_answer);
                        callShowAnswerImageView.startAnimation(buttonAnim);
                    }
                });

                //加载网络资源
                Glide.with(getApplicationContext())
                        .load(theme.getAnswer())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_call_answer).error(R.drawable.ic_call_answer))
                        .into(callShowAnswerImageView);

                Glide.with(getApplicationContext())
                        .load(theme.getRefuse())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_call_refuse).error(R.drawable.ic_call_refuse))
                        .into(callShowRefuseImageView);

                Glide.with(getApplicationContext())
                        .load(theme.getPreview())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_default_show_call).error(R.drawable.ic_default_show_call))
                        .into(callShowPreviewImageView);

                Glide.with(getApplicationContext())
                        .load(theme.getPortrait())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_default_portrait).error(R.drawable.ic_default_portrait))
                        .into(callShowPortraitImageView);

                if (!loadVideoFile()){
                    //不存在视频源
                    bottomHandlerView.setVisibility(View.GONE);

                    // The target is the cache path plus "_temp", for example .../videos +
                    // "/<hash>_temp". Only downloadVideo's success handler renames it to the final
                    // name, so loadVideoFile never picks up a partial file.
                    String downloadPath = getApplicationContext().getExternalFilesDir(null) + "/videos";
                    String fileName = "/" + Md5Util.md5(theme.getVideo()) + "_temp";
                    downloadVideo(theme.getVideo(),downloadPath, fileName);
                    loadingView.setVisibility(View.VISIBLE);
                }

                //检测是否已经设置
                checkDefault(theme);
                setApply(theme);
            }
        }



        ll_ad = findViewById(R.id.ll_ad);
        AdsView.showBanner2(ll_ad,this);
    }



    /**
     * Attaches the apply action; the theme argument is not used inside the listener.
     */
    private void setApply(final ThemeData.Theme theme){

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionsUtil.checkPermissions(PreviewActivity.this)) {
                    return;
                }
                Intent intent = new Intent();
                // NEW_TASK launches the chooser as a separate task rather than inside this
                // activity's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);//设置视频墙纸
                startActivity(intent);
            }
        });
    }

    /**
     * Puts btnDefault into one of two states by comparing the theme's video URL with the stored
     * "selected_url". If they match, the button is disabled and labelled as selected. Otherwise it
     * is enabled and gets a listener that saves this theme and then offers to use its audio as the
     * ringtone.
     */
    private void checkDefault(final ThemeData.Theme theme){
        String selected_url = PreferencesHelper.getString(PreviewActivity.this,"selected_url");
        if (TextUtils.equals(theme.getVideo(),selected_url)){
            // Disabling the button keeps any listener left from an earlier call from firing once
            // the theme is selected.
            btnDefault.setEnabled(false);
            btnDefault.setBackgroundResource(R.drawable.shape_sc_set_bt_yes);
            btnDefault.setText(getResources().getString(R.string.set_selected));
        }else{
            btnDefault.setEnabled(true);
            btnDefault.setText(getResources().getString(R.string.set_default));
            btnDefault.setBackgroundResource(R.drawable.shape_sc_set_bt_no);
            btnDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionsUtil.checkPermissions(PreviewActivity.this)) {
                        return;
                    }
                    // The URL and the full theme, as JSON, are saved under fixed keys, replacing
                    // any previously chosen theme.
                    PreferencesHelper.putString(PreviewActivity.this,"selected_url",theme.getVideo());
                    PreferencesHelper.putString(PreviewActivity.this,"selected_bean",new Gson().toJson(theme));
                    // The stored URL now matches, so this re-check switches the button to the
                    // selected state at once.
                    checkDefault(theme);
                    BottomMenu.show(PreviewActivity.this, new String[]{
                            "同时设置成铃声", "保留原来的铃声"
                    }, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String text, int index) {
                            switch (index){
                                case 0:
                                    //设置为铃声
                                    String source = getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo());
                                    final String outFilePath = getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo()) + ".mp3";
                                    EpEditor.demuxer(source,outFilePath,EpEditor.Format.MP3,new OnEditorListener() {
                                        @Override
                                        public void onSuccess() {
                                            // Below Android 11 (R), the media store row is
                                            // located by its DATA path. From R on, a new row is
                                            // inserted and the bytes are streamed into it.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                                                //Android 11 以下：按文件路径登记到媒体库
                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.MediaColumns.DATA, outFilePath);
                                                values.put(MediaStore.MediaColumns.TITLE,theme.getTitle());
                                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                                                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                                                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                                Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFilePath);
                                                Uri newUri = null;
                                                Cursor cursor =
                                                        PreviewActivity.this.getContentResolver().query(uri,
                                                                null, MediaStore.MediaColumns.DATA + "=\"" + outFilePath + "\"", null, null);
                                                // If a media row already exists for this path, its
                                                // id is reused to build the ringtone URI; otherwise
                                                // the values above are inserted as a new row.
                                                if (cursor!= null && cursor.getCount() > 0) {
                                                    if (cursor.moveToFirst()) {
                                                        // The row's _ID is appended to the content URI for
                                                        // the path to form the ringtone URI.
                                                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                                        newUri = Uri.withAppendedPath(uri, "" + id);
                                                    }

                                                } else {
                                                    newUri = PreviewActivity.this.getContentResolver().insert(uri, values);
                                                }
                                                if (cursor != null) cursor.close();
                                                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
                                                        RingtoneManager.TYPE_RINGTONE, newUri);

                                            } else {

                                                //Android 11 及以上：新建媒体库条目并复制文件内容
                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.MediaColumns.TITLE,theme.getTitle());
                                                values.put(MediaStore.MediaColumns.DISPLAY_NAME,theme.getTitle());
                                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                                                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                                                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                                // A new row is inserted on every call, so setting
                                                // the same theme again adds another ringtone entry.
                                                Uri newUri = PreviewActivity.this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                                                File sourceFile = new File(outFilePath);
                                                // The file is copied in 1024-byte chunks until read
                                                // returns -1. Both streams are closed either way; on
                                                // an IOException the half-written row is removed and
                                                // the ringtone is left as it was.
                                                byte[] buf = new byte[1024];
                                                try (InputStream inputStream = new FileInputStream(sourceFile);
                                                     OutputStream outputStream = PreviewActivity.this.getContentResolver().openOutputStream(newUri)) {
                                                    int len = inputStream.read(buf);
                                                    while (len != -1) {
                                                        outputStream.write(buf, 0, len);
                                                        len = inputStream.read(buf);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    PreviewActivity.this.getContentResolver().delete(newUri, null, null);
                                                    onFailure();
                                                    return;
                                                }
                                                RingtoneManager.setActualDefaultRingtoneUri(PreviewActivity.this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                                            }
                                            // The OK dialog follows the ringtone, once it is set.
                                            if (!isFinishing()) OkDialogUtil.showOkDialog(PreviewActivity.this);
                                        }

                                        // Shows the toast when demuxing fails, and also when
                                        // onSuccess calls it after the copy fails.
                                        @Override
                                        public void onFailure() {
                                            Toast.makeText(PreviewActivity.this, "铃声设置失败~", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onProgress(float progress) {

                                        }
                                    });

                                    break;
                                case 1:
                                    //保留原来的铃声
                                    OkDialogUtil.showOkDialog(PreviewActivity.this);
                                    break;
                            }
                        }
                    }).setTitle("是否使用背景音做铃声？");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared before SplashActivity2 starts, so one Home press leads to one splash
        // launch.
        if (homeKeyPressed) {
            homeKeyPressed = false;
            startActivity(new Intent(getApplicationContext(), SplashActivity2.class));
        }
        super.onResume();
        // Playback resumes only if the video was loaded, since the view is made visible only once
        // the file exists. Any exception from start() is logged and ignored.
        if(videoView.getVisibility() == View.VISIBLE){
            try {
                videoView.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsView.destroyBanner2();
        // Cancels any running download and deletes its temp file, so a partial download is not
        // left behind.
        cancelDownload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the contact picker's request 1111, and only when it returned OK with data.
        if (requestCode == 1111 && resultCode == RESULT_OK && data != null ) {
            singleApplyTheme((Contact) data.getSerializableExtra("contact"));
        }
    }

    /**
     * Stores a per-contact theme record in the greenDAO contacts table, keyed in practice by the
     * contact's name.
     */
    private void singleApplyTheme(Contact contact){
        // 该联系人来电时使用本主题：已有记录则更新，否则新建
        ContactsEntityDao dao = GreenDaoUtil.getInstance(getApplicationContext()).getDaoSession().getContactsEntityDao();
        // unique() expects at most one row per name; a new entity is created when none exists.
        ContactsEntity entity = dao.queryBuilder().where(ContactsEntityDao.Properties.Name.eq(contact.getName())).unique();
        if (entity == null) entity = new ContactsEntity();
        entity.setName(contact.getName());
        entity.setAnswerImgUrl(theme.getAnswer());
        entity.setRefuseImgUrl(theme.getRefuse());
        // The keyword is the same MD5 that names the cached video file, which ties this contact to
        // that file.
        entity.setKeyword(Md5Util.md5(theme.getVideo()));
        // insertOrReplace overwrites the row with the same key, so an existing entity is updated
        // rather than duplicated.
        dao.insertOrReplace(entity);
    }

    /**
     * Downloads url into path + fileName with OkGo, then promotes the temp file to the cache name
     * and starts playback.
     */
    private void downloadVideo(final String url, final String path, final String fileName){
        // The tag lets cancelTag(this) in cancelDownload abort this request.
        OkGo.<File>get(url).tag(this)
                .execute(new FileCallback(path, fileName) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);

                    }

                    @Override
                    public void onSuccess(Response<File> response) {

                        //重命名文件
                        String originPath =  getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo());
                        String tempPath =  getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo()) + "_temp";
                        File newFile = new File(tempPath);
                        // Nothing happens if the temp file is missing. Otherwise it is renamed,
                        // the loading cover is hidden, and loadVideoFile plays the file and shows
                        // the bottom bar.
                        if (newFile.exists()){
                            File originFile = new File(originPath);
                            newFile.renameTo(originFile);
                            loadingView.setVisibility(View.GONE);
                            loadVideoFile();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Converts the fraction to a whole percentage through its string form. For
                        // example, 0.4567 becomes 45.67, the text "45.67" is cut at its last '.',
                        // and 45 is set; 1.0 becomes "100.0", which gives 100.
                        float fractionSize = progress.fraction;
                        String percent = String.valueOf(fractionSize * 100);
                        String p = percent.substring(0,percent.lastIndexOf("."));
                        // The bar is updated only while both the progress bar and the loading
                        // cover are visible.
                        if (loadingProgressBar.getVisibility() == View.VISIBLE && loadingView.getVisibility() == View.VISIBLE){
                            loadingProgressBar.setProgress(Integer.valueOf(p));
                        }
                    }
                });
    }

    /**
     * Called from onDestroy; it uses theme to find the temp file, so it assumes a theme was
     * loaded.
     */
    private void cancelDownload(){
        //取消下载
        OkGo.getInstance().cancelTag(this);
        // The temp name matches the one onCreate passed to downloadVideo, so only an unfinished
        // download is removed and a completed cache file stays.
        String tempPath =  getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo()) + "_temp";
        File file = new File(tempPath);
        if (file.exists()){
            file.delete();
        }
    }
}
