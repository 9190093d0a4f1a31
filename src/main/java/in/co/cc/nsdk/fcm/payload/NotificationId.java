/*
 * Thread-safe: the shared AtomicInteger makes each getID call return a distinct step.
 */
package in.co.cc.nsdk.fcm.payload;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out notification ids 100 apart, seeded from the clock, so the request codes
 * id+10..id+40 of one notification never meet another's.
 */
public class NotificationId {
    /**
     * Seconds mod 10,000,000 times 100 stays under 1,000,000,000. For example, 1234567 seeds
     * 123456700, so the first getID returns 123456800.
     */
    private static final AtomicInteger last = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 10000000) * 100);

    public static int getID() {
        return last.addAndGet(100);
    }
}
