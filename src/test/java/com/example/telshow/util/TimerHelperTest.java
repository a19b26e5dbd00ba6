/*
 * Tests TimerHelper's static time formatter and its getInstance timer. A start with the same
 * period must leave the running schedule alone, while a new period must cancel it and wait out the
 * new delay. A listener removed during a tick must not stop the next listener from being called in
 * that tick. Each test stops the timer and removes its listeners in finally, so nothing carries
 * over to another test.
 */
package com.example.telshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerHelperTest {

    @Test
    public void formatSecondsPadsMinutesAndSecondsAndShowsHoursOnlyFromOneHour() {
        // Below an hour the format is mm:ss, both padded (600 gives 10:00). From 3600 on, hours
        // are added unpadded and minutes stay padded (3725 = 1 h 2 min 5 s gives 1:02:05).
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
            // Arguments are delay then period: tick at once, then every 20 ms.
            timer.start(0, 20);
            awaitTicks(ticks, 2);
            // Same period: the running schedule goes on, the new delay is ignored.
            timer.start(60000, 20);
            // Had this start rescheduled, the 60 s delay would stall the ticks and the wait would
            // fail after 10 s.
            awaitTicks(ticks, ticks.get() + 2);
            // New period: the old task is cancelled and the new one waits for its delay.
            timer.start(60000, 30);
            // The first 100 ms lets any tick already under way land. The count must then hold for
            // 300 ms, because the new task waits 60 s.
            Thread.sleep(100);
            int count = ticks.get();
            Thread.sleep(300);
            assertEquals(count, ticks.get());
        } finally {
            timer.stop();
            timer.removeTimerListener(listener);
        }
    }

    @Test
    public void aListenerRemovedDuringATickLeavesTheNextOneCalled() throws Exception {
        TimerHelper timer = TimerHelper.getInstance();
        final CountDownLatch inFirst = new CountDownLatch(1);
        final CountDownLatch removed = new CountDownLatch(1);
        final CountDownLatch secondCalled = new CountDownLatch(1);
        TimerHelper.TimerListener first = () -> {
            inFirst.countDown();
            try {
                // Keeps the timer thread inside this listener until the test has removed it.
                removed.await();
            } catch (InterruptedException ignored) {
            }
        };
        TimerHelper.TimerListener second = secondCalled::countDown;
        timer.addTimerListener(first);
        timer.addTimerListener(second);
        try {
            // Delay 0 fires the first tick at once; the 60 s period means only this one tick can
            // call second within the 2 s wait.
            timer.start(0, 60000);
            assertTrue(inFirst.await(10, TimeUnit.SECONDS));
            // Removal happens while the tick is going through the listeners, and second must still
            // be called in that same tick.
            timer.removeTimerListener(first);
            removed.countDown();
            assertTrue(secondCalled.await(2, TimeUnit.SECONDS));
        } finally {
            timer.stop();
            timer.removeTimerListener(second);
        }
    }

    /**
     * Polls every 10 ms for up to 10 s, then fails instead of hanging if the count was never
     * reached.
     */
    private static void awaitTicks(AtomicInteger ticks, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ticks.get() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(ticks.get() >= count);
    }
}
