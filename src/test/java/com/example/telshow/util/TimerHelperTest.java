package com.example.telshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class TimerHelperTest {

    @Test
    public void formatSecondsPadsMinutesAndSecondsAndShowsHoursOnlyFromOneHour() {
        assertEquals("00:59", TimerHelper.formatSeconds(59));
        assertEquals("10:00", TimerHelper.formatSeconds(600));
        assertEquals("1:00:00", TimerHelper.formatSeconds(3600));
        assertEquals("1:00:59", TimerHelper.formatSeconds(3659));
        assertEquals("1:02:05", TimerHelper.formatSeconds(3725));
        assertEquals("10:00:00", TimerHelper.formatSeconds(36000));
    }

    @Test
    public void startRestartsOnlyOnANewPeriod() throws Exception {
        TimerHelper timer = TimerHelper.getInstance();
        final AtomicInteger ticks = new AtomicInteger();
        TimerHelper.TimerListener listener = ticks::incrementAndGet;
        timer.addTimerListener(listener);
        try {
            timer.start(0, 20);
            awaitTicks(ticks, 2);
            // Same period: the running schedule goes on, the new delay is ignored.
            timer.start(60000, 20);
            awaitTicks(ticks, ticks.get() + 2);
            // New period: the old task is cancelled and the new one waits for its delay.
            timer.start(60000, 30);
            Thread.sleep(100);
            int count = ticks.get();
            Thread.sleep(300);
            assertEquals(count, ticks.get());
        } finally {
            timer.stop();
            timer.removeTimerListener(listener);
        }
    }

    private static void awaitTicks(AtomicInteger ticks, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ticks.get() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(ticks.get() >= count);
    }
}
