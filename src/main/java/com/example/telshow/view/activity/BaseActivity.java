package com.example.telshow.view.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: tells a screen that Home sent the app to the background, and asks
 * for runtime permissions with a callback.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSIONS = 100;

    /** Screens of the app that are started (between onStart and onStop). */
    private static int startedCount;

    /** Set when Home sent the app to the background; the screen reading it clears it. */
    protected boolean homeKeyPressed;

    private boolean userLeaving;

    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen runs this setup, so any screen can call SpUtil.getInstance().
        SpUtil.init(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The count is static, so it is shared by all screens of the app.
        startedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here, so a leave hint from an earlier departure is not counted at a later stop.
        userLeaving = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // This comes when the user sends the screen away, for example with Home. It does not come
        // when an incoming call or a dialog covers the screen.
        userLeaving = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        // onUserLeaveHint also comes when this screen starts another one (MainActivity starts
        // SplashActivity2 in onResume); only when no screen of the app is left was it Home.
        if (userLeaving && startedCount == 0) {
            homeKeyPressed = true;
        }
    }

    /**
     * Only the latest listener is kept. If even one permission is missing, the whole array is
     * requested again.
     */
    protected void onRuntimePermissionsAsk(Activity activity, String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS);
                return;
            }
        }
        // Every permission was already granted, so the listener is called at once, before this
        // method returns.
        listener.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result for another request code, or one arriving with no listener set, is ignored.
        if (requestCode != REQUEST_CODE_PERMISSIONS || permissionListener == null) {
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.isEmpty()) {
            permissionListener.onGranted();
        } else {
            permissionListener.onDenied(deniedPermissions);
        }
    }

    public interface PermissionListener {
        void onGranted();

        void onDenied(List<String> deniedPermissions);
    }
}
