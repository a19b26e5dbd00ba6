/*
 * setToWallPaper asks the system live-wallpaper screen to apply the given service. Each engine
 * creates a MediaPlayer when its surface appears, plays or pauses it as visibility changes, and
 * releases it when the surface goes. The video path and the sound setting are read from SpUtil
 * once per surface, so later changes take effect only when a new surface is created.
 */
package com.example.telshow.view.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.example.telshow.util.Md5Util;

import java.io.File;
import java.io.IOException;

/**
 * Live wallpaper that loops the theme video saved in SpUtil, with sound only if SpUtil says so.
 * DynamicWallpaper2 is the same service under a second name (PreviewActivity alternates them).
 */
public class DynamicWallpaper1 extends WallpaperService {

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context must be able to start an activity itself,
     * such as an Activity.
     */
    public static void setToWallPaper(Context context, Class<?> service) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, service));
        context.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any engine exists, so SpUtil.getInstance() is ready when onSurfaceCreated
        // reads it.
        SpUtil.init(this);
    }

    @Override
    public Engine onCreateEngine() {
        // The system can ask for several engines at once, for example a preview and the home
        // screen; each one gets its own player.
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The preview has downloaded the video to videos/<md5 of its url>.
            File videoFile = new File(getExternalFilesDir(null) + "/videos/" + Md5Util.md5(SpUtil.getInstance().getWallpaperPath()));
            // Sound is all or nothing: volume 1 when wallpaper voice is on, otherwise 0.
            float volume = SpUtil.getInstance().isWallpaperVoice() ? 1f : 0f;
            mediaPlayer = new MediaPlayer();
            // The surface is attached before prepare so the frames are drawn onto the wallpaper.
            mediaPlayer.setSurface(holder.getSurface());
            try {
                mediaPlayer.setDataSource(videoFile.getPath());
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(volume, volume);
                // prepare is synchronous and reads the local file on the calling thread before
                // playback starts.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed load the player is released and set to null, so the guards in the
                // other callbacks skip it.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) {
                return;
            }
            // Pausing while hidden keeps the video and its sound from running behind other apps;
            // start resumes from the paused position.
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Releasing here frees the decoder; the next onSurfaceCreated builds a new player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
