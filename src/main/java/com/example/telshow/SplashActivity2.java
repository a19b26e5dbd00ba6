package com.example.telshow;

import android.os.Bundle;
import android.os.Handler;

import com.example.telshow.view.activity.BaseActivity;

/**
 * Splash shown when the app comes back after Home; after a second the screen below shows again.
 */
public class SplashActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // After 1000 ms this splash finishes itself, so the app screen that lay beneath it shows
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
