package com.example.telshow.util;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CallUtil {

    private Context context;
    private ITelephony telephony;
    /**
     * Created lazily by getsInstance, so the context passed on the first successful call is the
     * one kept, and contexts passed later are ignored.
     */
    private static CallUtil sInstance;

    /**
     * Synchronized so that concurrent first calls build only one instance. If construction throws,
     * sInstance stays null and the next call retries the reflective lookup.
     */
    public static synchronized CallUtil getsInstance(Context context)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (null == sInstance) {
            sInstance = new CallUtil(context);
        }
        return sInstance;
    }

    private CallUtil(Context context) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        this.context = context;
        this.initITelephony();
    }

    /**
     * 获取ITelephony对象
     */
    private void initITelephony() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // ITelephony接口是隐藏的,不能直接调用,我们采用反射调用
        Class<?> telephony = Class.forName("android.os.ServiceManager");
        Method method = telephony.getMethod("getService", String.class);
        // 静态方法，主类参数为null
        IBinder obj = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);

        // Wraps the raw binder in the telephony proxy, so later calls through this field are
        // remote calls that may throw RemoteException.
        this.telephony = ITelephony.Stub.asInterface(obj);

    }

    /**
     * 挂断电话
     */
    public void refuseCall() throws RemoteException {
        // From API 28 the call is ended through TelecomManager, and any failure is only logged.
        // Older releases call the binder directly, so its RemoteException reaches the caller.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            try {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    telecomManager.endCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            telephony.endCall();
        }

    }

    /**
     * 接电话
     *
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws RemoteException
     */
    public void answerCall()
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException, RemoteException {
        // Branches are tested from the newest level down, and a device takes the first that
        // matches. API 24 and 23 both take the M branch and the media-session path, while API 22
        // falls to the KITKAT branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    telecomManager.acceptRingingCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            answerCall_25();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            answerCall_25();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            answerCall_19_24();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            answerCall_16_18();
        } else {
            answerCall_10_15();
        }
    }


    ////////////////////////26+ answer call////////////////////////////////////////////////

    private void answerCall_26() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        Class<?> c = Class.forName("android.telecom.TelecomManager");

        Method m = c.getMethod("acceptRingingCall");
        m.invoke(tm);
    }

    /////////////////////////25 answer call///////////////////////////////////////////////

    private void answerCall_25() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        MediaSessionManager mediaSessionManager = (MediaSessionManager) context
                .getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Listing active sessions throws SecurityException unless the named listener component is
        // an enabled notification listener; that exception reaches the caller.
        List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(new ComponentName(context.getApplicationContext(), CallNotiReceiverService.class));
        for (MediaController controller : mediaControllers) {
            // Only the telecom server's session receives the key. A down event followed by an up
            // event forms one press, the loop stops at the first match, and if no such session
            // exists nothing is sent.
            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                break;
            }
        }
    }

    /**
     * Empty listener used only as the component named when asking for active media sessions.
     */
    public static class CallNotiReceiverService extends NotificationListenerService {

    }


    ///////////////////////19-24 answer call/////////////////////////////////////////////////////

    private void answerCall_19_24() {
        AudioManager localAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        SystemClock.uptimeMillis();
        // KEYCODE_HEADSETHOOK 接听
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // Down followed by up forms one complete headset-hook press, sent through the audio
        // manager's media-key path.
        localAudioManager.dispatchMediaKeyEvent(downEvent);
        localAudioManager.dispatchMediaKeyEvent(upEvent);
    }

    /////////////////////////16-18 answer call////////////////////////////////////////////////////////////////

    private void answerCall_16_18() throws IOException {
        // The command carries the key code's decimal value. exec starts a process and returns
        // without waiting, so no answer is confirmed here.
        String keyCommand = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
        Runtime.getRuntime().exec(keyCommand);
    }

    ///////////////////////10-15 answer call//////////////////////////////////////////////////////////

    private void answerCall_10_15() throws RemoteException {
        // Relies on the constructor's reflective lookup having produced the binder.
        telephony.answerRingingCall();
    }
}
