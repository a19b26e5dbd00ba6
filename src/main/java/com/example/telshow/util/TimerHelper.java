/*
 * Runs one shared repeating tick on a daemon Timer and calls every registered listener on each
 * tick. start schedules a new TimerTask only when none is running or the period changes; stop
 * cancels that task but keeps the Timer for the next start.
 */
package com.example.telshow.util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimerHelper {
    private static final TimerHelper instance = new TimerHelper();

    public static TimerHelper getInstance() {
        return instance;
    }

    private List<TimerListener> listeners = new CopyOnWriteArrayList<>();

    public void addTimerListener(TimerListener listener) {
        // Removing first keeps a single copy of each listener, and adding it again moves it to the
        // end of the call order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void removeTimerListener(TimerListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListener() {
        listeners.clear();
    }

    private TimerTask timerTask;
    //线程执行状态
    private boolean terminated = true;
    //执行周期 毫秒
    private long period;
    private final Timer timer = new Timer(true);

    public void start(long delayTime, long periodTime) {
        // A running task with the same period is kept as it is, so delayTime is ignored; a
        // different period cancels the task and schedules a new one. For example, start(0, 1000)
        // twice leaves one task, and start(0, 500) afterwards replaces it.
        if (!terminated && period != periodTime) stop();

        if (terminated) {
            // A new TimerTask is needed each time, because a TimerTask that was scheduled or
            // cancelled cannot be scheduled again.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread over a snapshot of the list, so add and remove on
                    // the caller's thread neither skip a listener nor break the loop.
                    for (TimerListener listener : listeners) {
                        listener.onCallback();
                    }
                }
            };
            timer.schedule(timerTask, delayTime, periodTime);
        }
        period = periodTime;
        terminated = false;
    }

    public void stop() {
        if (timerTask != null) {
            // Only the task is cancelled; the Timer stays alive, so start works again after stop.
            timerTask.cancel();
        }
        timerTask = null;
        period = 0;
        terminated = true;
    }

    public interface TimerListener {
        void onCallback();
    }

    //将秒换算位H:M:S格式
    //1h=3600s; 1m; 60s
    public static String formatSeconds(int second) {
        //秒
        int ss = 0;
        //分钟
        int mm = 0;
        //小时
        int hh = 0;

        // For example, 3725 gives hh=1, mm=2, ss=5 and "1:02:05"; 65 gives "01:05"; 3600 gives
        // "1:00:00". Hours are not padded and appear only when above zero.
        if (second >= 3600) {
            hh = second / 3600;
            //取余
            int tmp = second % 3600;
            if (tmp != 0) {
                //不小于1分钟
                if (tmp >= 60) {
                    mm = tmp / 60;
                    tmp = tmp % 60;
                    if (tmp != 0) {
                        ss = tmp;
                    }
                } else {
                    ss = tmp;
                }
            }
        } else {
            mm = second / 60;
            second = second % 60;
            if (second != 0) {
                ss = second;
            }
        }

        String strTmp = "";
        if (hh > 0) {
            strTmp = strTmp + hh;
        }
        if (mm < 10) {
            if (hh == 0) {
                strTmp = strTmp + "0" + mm;
            } else {
                strTmp = strTmp + ":" + "0" + mm;
            }
        } else {
            if (hh == 0) {
                strTmp = strTmp + mm;
            } else {
                strTmp = strTmp + ":" + mm;
            }
        }
        if (ss < 10) {
            strTmp = strTmp + ":" + "0" + ss;
        } else {
            strTmp = strTmp + ":" + ss;
        }
        return strTmp;
    }
}
