/*
 * Rate gate that allows at most one acquisition per interval of wall-clock milliseconds.
 */
package app.core.util;

public class Throttle {
    public long intervalMillis;
    public long lastTime;

    public Throttle(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.lastTime = 0;
    }

    /**
     * Passing false only peeks, reporting whether the interval has passed without starting a new
     * one; because lastTime starts at 0, the first call succeeds.
     */
    public boolean tryAcquire(boolean acquire) {
        long currentTime = System.currentTimeMillis();
        // Example: with an interval of 1000 and lastTime 5000, a call at 5999 fails and a call at
        // 6000 succeeds.
        if (currentTime - lastTime >= intervalMillis) {
            if (acquire) {
                lastTime = currentTime;
            }
            return true;
        } else {
            return false;
        }
    }
}
