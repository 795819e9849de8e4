/*
 * Keeps a running clock in seconds that starts from a given seed and then advances with the system
 * clock from construction on.
 */
package bejo.woo.Helpers;

import java.sql.Timestamp;

/**
 * Timestamp helper
 */
public class TimeStamp {
    long StartTime = 0;
    long seed = 0;

    public long computeTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public long getLifeTime() {
        return seed + (computeTimestamp() - StartTime);
    }


    public TimeStamp(Long timeStamp) {
        seed = timeStamp;
        StartTime = computeTimestamp();
    }

    public long getStartSecound() {
        // The seconds passed since this object was made.
        return getLifeTime() - seed;
    }

    /**
     * Rounds the running time down to a multiple of format, e.g. 1005 with format 60 gives 960;
     * format must not be 0.
     */
    public long getTimeStampFormat(long format) {
        long timestamp = getLifeTime();
        return new Timestamp(timestamp - timestamp % format).getTime();
    }

}
