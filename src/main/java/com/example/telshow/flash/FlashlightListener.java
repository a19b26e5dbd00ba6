/*
 * Receives flashlight on/off changes and errors identified by an integer reason.
 */
package com.example.telshow.flash;

public interface FlashlightListener {
    void onFlashlightStateChanged(boolean enabled);
    void onFlashlightError(int reason);
}
