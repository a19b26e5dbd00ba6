/*
 * Central call handler: receives call state and number through onStartCommand and drives two
 * overlays, the full-screen incoming-call screen and the post-call assistant. Static flags track
 * the current call across separate starts, so a ringing call that ends without being answered
 * leads to the assistant. Both overlays are created in onCreate with this service as their
 * context. The service returns START_STICKY and starts itself again when its task is removed. A
 * preference switch can turn the whole feature off.
 */
package com.example.telshow.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.flash.FlashUtil;
import com.example.telshow.view.activity.AssistantActivity;

public class CallService extends NotificationListenerService {

    /**
     * Together with IS_ANSWER, records how the current call has progressed between onStartCommand
     * calls. Both are static, so they outlive any single start.
     */
    public static boolean IS_NEW_CALL = true;
    public static boolean IS_ANSWER = false;
    // 利用windowManager在屏幕最上层加载通话界面
    private CallShowFragment callShowFragment;
    private CallAssistantFragment callAssistantFragment;
    // 未接电话
    public static String MISSED_CALL;

    private static final int notificationId = 100;


    public CallService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both overlays need the service context, so they are built here, before any
        // onStartCommand can use them.
        callShowFragment = new CallShowFragment(this);
        callAssistantFragment = new CallAssistantFragment(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Starts this service again after the app's task is swiped away, with an intent that
        // carries no extras.
        Intent intent = new Intent(getApplicationContext(), CallService.class);
        startService(intent);
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationPosted(sbn, rankingMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callAssistantFragment != null) {
            callAssistantFragment.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 提權
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(notificationId, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // On the versions in this branch the service starts CallInnerService before promoting
            // itself to the foreground with the same notification id.
            Intent innerIntent = new Intent(this, CallInnerService.class);
            startService(innerIntent);
            startForeground(notificationId, new Notification());
        }

        if (intent != null) {
            int callState = intent.getIntExtra("call_state", 10);
            String phoneNumber = intent.getStringExtra("phone_number");

            // The feature defaults to enabled. When it is off, any running flash is stopped and no
            // overlay is shown.
            boolean enable = PreferencesHelper.getBoolean(getApplicationContext(), "menu_color_phone_enable", true);

            if (!enable) {
                FlashUtil.getInstance().stopFlash();
                return START_STICKY;
            }

            // A restart intent with no extras fails this test and only keeps the service running.
            if (!TextUtils.isEmpty(phoneNumber) && callState != 10) {
                // The incoming-call overlay sees every state first, and the switch below only
                // updates the flags and decides whether the assistant appears.
                callShowFragment.onCallStateHasChanged(callState, phoneNumber);
                // For example, RINGING then IDLE leaves IS_NEW_CALL false and IS_ANSWER false, so
                // the assistant appears. RINGING, then OFFHOOK, then IDLE sets IS_ANSWER true, so
                // it does not. IDLE resets IS_NEW_CALL so a second IDLE will not show it again.
                switch (callState) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (!IS_NEW_CALL && !IS_ANSWER) {
                            IS_NEW_CALL = true;
                            showAssistant(phoneNumber);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        IS_NEW_CALL = false;
                        IS_ANSWER = false;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        IS_NEW_CALL = false;
                        IS_ANSWER = true;
                        break;

                    default:
                        //其它状态值，暂留
                }
            }
        }
        return START_STICKY;
    }

    private void startAssistant(String phone) {
        boolean isOpen = PreferencesHelper.getBoolean(getApplicationContext(), "call_assistant", true);
        if (!isOpen) return;
        PreferencesHelper.putString(getApplicationContext(), "missed_phone", phone);
        Intent intent = new Intent(getApplicationContext(), AssistantActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showAssistant(String phone) {
        // MISSED_CALL is set before the checks because CallAssistantFragment reads this static
        // when it binds its data.
        MISSED_CALL = phone;
        boolean isOpen = PreferencesHelper.getBoolean(getApplicationContext(), "call_assistant", true);
        if (!isOpen || TextUtils.isEmpty(MISSED_CALL)) {
            return;
        }
        callAssistantFragment.show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Nested service that starts in the foreground with notificationId and immediately stops its
     * foreground state and itself, but only on the same versions for which CallService starts it.
     */
    public static class CallInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                startForeground(notificationId, new Notification());
                stopForeground(true);
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
