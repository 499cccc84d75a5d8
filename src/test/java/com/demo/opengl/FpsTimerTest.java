package com.demo.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Frames are timed on the host's clock. Whether next() waits is read from the interrupt flag: a
 * wait ends at once on it and clears it, no wait leaves it set.
 */
@RunWith(RobolectricTestRunner.class)
public class FpsTimerTest {

    private static boolean waits(FpsTimer timer) {
        Thread.currentThread().interrupt();
        timer.next();
        return !Thread.interrupted();
    }

    @Test
    public void nextWaitsOnlyForAFrameShorterThanTheFrameTime() {
        FpsTimer timer = new FpsTimer();
        assertEquals(33, timer.frameTime);

        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        assertTrue(waits(timer));
        assertEquals(SystemClock.uptimeMillis(), timer.cur);

        ShadowSystemClock.advanceBy(Duration.ofMillis(33));
        assertFalse(waits(timer));
        assertEquals(SystemClock.uptimeMillis(), timer.cur);
    }
}
