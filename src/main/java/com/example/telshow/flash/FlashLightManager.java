package com.example.telshow.flash;

import android.hardware.Camera;

/**
 * Turns the camera torch on and off through the old Camera API, which needs no Context. The
 * camera is held only while the torch is on.
 */
public class FlashLightManager {
    private static FlashLightManager mInstance = null;
    private Camera mCamera;
    private boolean mFlashLightState;

    /**
     * Created on first use. The null check is repeated inside the lock, so a thread that waited
     * there does not build a second instance.
     */
    public static FlashLightManager getInstance() {
        if (mInstance == null) {
            synchronized (FlashLightManager.class) {
                if (mInstance == null) {
                    mInstance = new FlashLightManager();
                }
            }
        }
        return mInstance;
    }

    private FlashLightManager() {
    }

    public boolean getFlashLightState() {
        return mFlashLightState;
    }

    /**
     * Called from FlashUtil's worker threads. A camera that cannot be opened (no permission, in
     * use, none present) leaves the state unchanged.
     */
    public synchronized void startFlashLight(boolean on) {
        try {
            if (on) {
                // Turning the torch on twice reuses the camera already held. Camera.open() opens
                // the first back-facing camera.
                if (mCamera == null) {
                    mCamera = Camera.open();
                }
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
                // The preview is started so the torch mode takes effect.
                mCamera.startPreview();
            } else if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                mCamera.stopPreview();
                // Released so that other apps, and the next call to turn it on, can open the
                // camera.
                mCamera.release();
                mCamera = null;
            }
            // Reached only when no step threw, so the state matches what was actually applied.
            mFlashLightState = on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
