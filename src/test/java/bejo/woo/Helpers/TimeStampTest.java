package bejo.woo.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bejo.woo.WcApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeStampTest {
    private static long now;

    /** A clock seeded with the server's time in seconds, moved on by the seconds that pass here. */
    private static TimeStamp seeded(long serverTime) {
        return new TimeStamp(serverTime) {
            @Override
            public long computeTimestamp() {
                return now;
            }
        };
    }

    @Test
    public void lifeTimeAndHourFormat() {
        now = 50000;
        TimeStamp server = seeded(7190L);
        assertEquals(7190, server.getLifeTime());
        assertEquals(3600, server.getTimeStampFormat(3600));
        assertEquals(0, server.getStartSecound());
        now += 15;
        assertEquals(7205, server.getLifeTime());
        assertEquals(15, server.getStartSecound());
        assertEquals(7200, server.getTimeStampFormat(3600));
        assertEquals(7200, server.getTimeStampFormat(60));
    }

    /** Before the server's time is known the shop signs with this machine's clock, in seconds. */
    @Test
    public void defaultClockCountsSeconds() {
        WcApi.setTimeStamp(null);
        long expected = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(WcApi.getTimeStamp().getLifeTime() - expected) <= 2);
    }
}
