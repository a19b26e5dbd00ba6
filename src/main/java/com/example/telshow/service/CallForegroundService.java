/*
 * On Android O and later, gives the phone-state broadcast a foreground service to start, then
 * relays the call state and number to CallService. It posts a minimal notification on a channel
 * named after the package, as the foreground start requires. It stays in the foreground while the
 * phone is ringing and stops itself for other states. On older versions onStartCommand does
 * nothing beyond the default.
 */
package com.example.telshow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.example.telshow.R;

public class CallForegroundService extends Service {
    public CallForegroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is the package name, and minimum importance keeps the required
            // notification as quiet as the system allows.
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), getPackageName())
                        .build();
                // startForeground is only reached when the NotificationManager exists, so a null
                // manager skips the foreground promotion.
                startForeground(1, notification);
            }

            // A restart of this sticky service hands in no intent: then there is no call to pass on.
            int callState = intent != null ? intent.getIntExtra("call_state", 10) : 10;
            String phoneNumber = intent != null ? intent.getStringExtra("phone_number") : null;

            // 10 is a sentinel outside the three TelephonyManager call states, so this test passes
            // only when a real state and a number arrived together.
            if (!TextUtils.isEmpty(phoneNumber) && callState != 10) {
                Intent intentService = new Intent(getApplicationContext(), CallService.class);
                intentService.putExtra("call_state", callState);
                intentService.putExtra("phone_number", phoneNumber);
                startService(intentService);

                // For example, OFFHOOK or IDLE ends the foreground state and the service at once,
                // while RINGING keeps it running until a later state arrives.
                if (callState != TelephonyManager.CALL_STATE_RINGING) {
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
