/*
 * Turns phone-state broadcasts into service starts that carry the current call state and the
 * caller's number. On Android O and later it starts CallForegroundService as a foreground service,
 * and on older versions it starts CallService directly. Both receive the same two extras,
 * "call_state" and "phone_number".
 */
package com.example.telshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.example.telshow.service.CallForegroundService;
import com.example.telshow.service.CallService;

public class CallReceiver extends BroadcastReceiver {
    public CallReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "android.intent.action.PHONE_STATE")) {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return;
            }

            // The state is read from TelephonyManager at delivery time, not from the broadcast's
            // own state extra.
            int callState = tm.getCallState();

            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A broadcast with no incoming number is dropped, so no service starts for it.
            if (TextUtils.isEmpty(phoneNumber)) {
                return;
            }
            // Android O and later only allow a background start here as a foreground service,
            // which then relays the call to CallService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intentService = new Intent(context, CallForegroundService.class);
                intentService.putExtra("call_state", callState);
                intentService.putExtra("phone_number", phoneNumber);
                context.startForegroundService(intentService);
            } else {
                Intent intentService = new Intent(context, CallService.class);
                intentService.putExtra("call_state", callState);
                intentService.putExtra("phone_number", phoneNumber);
                context.startService(intentService);
            }
        }
    }
}
