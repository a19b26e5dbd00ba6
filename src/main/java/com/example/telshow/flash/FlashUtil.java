/*
 * Drives the flashlight through the shared FlashLightManager from background threads, either as a
 * fixed blink sequence or as an open-ended blink that runs until stopped. startFlash and stopFlash
 * share the volatile isLoop flag, so a stop request ends the loop within one on/off cycle.
 */
package com.example.telshow.flash;

public class FlashUtil {
    private static FlashUtil mInstance = null;
    private static int lightTimes;
    private volatile boolean isLoop;
    private FlashLightManager mManager = FlashLightManager.getInstance();
    private boolean mFlashLightState = mManager.getFlashLightState();

    public static FlashUtil getInstance() {
        if (mInstance == null) {
            synchronized (FlashUtil.class) {
                if (mInstance == null) {
                    mInstance = new FlashUtil();
                }
            }
        }
        // Each call resets the shared toggle counter, so the next demonstrateFlash starts a fresh
        // count of toggles.
        lightTimes = 0;
        return mInstance;
    }

    private FlashUtil() {
    }

    public void demonstrateFlash() {
        final Thread lightThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ten toggles 300 ms apart take about three seconds, and because the count is even
                // the light ends in the state it started in.
                while (lightTimes < 10) {
                    mManager.startFlashLight(!mFlashLightState);
                    mFlashLightState = !mFlashLightState;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    lightTimes++;
                }
            }
        });
        lightThread.start();
    }

    public void startFlash() {
        isLoop = true;
        Thread flashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass turns the light on and then off, 300 ms each, so once isLoop goes
                // false the loop exits with the light off.
                while (isLoop) {
                    mManager.startFlashLight(true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mManager.startFlashLight(false);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        flashThread.start();
    }

    public void stopFlash() {
        isLoop = false;
    }

}
