/*
 * Counts each fresh launch in preferences. On Android 6.0 and later it then asks for storage,
 * phone, call and contacts runtime permissions and goes on to MainActivity whether or not they are
 * granted: at once on grant, after two seconds on denial. On older releases it forwards at once.
 * After starting MainActivity the splash finishes itself, so Back does not return to it.
 */
package com.example.telshow.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.example.telshow.R;
import com.example.telshow.dao.PreferencesHelper;

import java.util.List;

public class SplashActivity extends BaseActivity {


    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.ad_container);
        // 每次启动计数一次（重建不算），MainActivity 据此决定是否弹出评价框
        if (savedInstanceState == null) {
            PreferencesHelper.putInt(this, "launcher_count", PreferencesHelper.getInt(this, "launcher_count") + 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 申请权限
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CALL_PHONE,
            };

            // ANSWER_PHONE_CALLS only exists from API 26, so on Oreo and later the array is
            // replaced with one that adds it. Older releases keep the five-entry list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.PROCESS_OUTGOING_CALLS,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.ANSWER_PHONE_CALLS,
                        Manifest.permission.CALL_PHONE,
                };
            }
            // Every path through the listener ends in MainActivity. Grant forwards with no delay.
            // Denial of any entry still forwards, after 2000 ms.
            onRuntimePermissionsAsk(this, permissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    loadSplash();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    skipSplash(2000);
                }
            });
        } else {
            loadSplash();
        }
    }

    /**
     * The Handler is created on the main thread, so the Runnable runs there after delay
     * milliseconds. Calling finish() right after startActivity removes the splash from the back
     * stack.
     */
    private void skipSplash(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            }
        }, delay);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Forwards with zero delay, so the grant path and the pre-6.0 path reach MainActivity on the
     * next main-loop pass.
     */
    private void loadSplash() {
        skipSplash(0);
    }
}
