/*
 * Extends Timeout with static state shared by every instance (a lock with its condition and a
 * sixty-second span) plus per-instance fields. a() hands this instance to the companion's
 * scheduleTimeout only when a timeout or a deadline is set. b(IOException) builds the "timeout"
 * exception.
 */
package okio;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class b extends Timeout {
    public static b i;
    public static final AsyncTimeout$Companion d = new AsyncTimeout$Companion(null);
    public static final ReentrantLock e;
    public static final Condition f;
    // Sixty seconds, in milliseconds and in nanoseconds.
    public static final long g;
    public static final long h;
    public boolean a;
    public b b;
    public long c;

    static {
        ReentrantLock reentrantLock = new ReentrantLock();
        e = reentrantLock;
        Condition newCondition = reentrantLock.newCondition();
        f = newCondition;
        long millis = TimeUnit.SECONDS.toMillis(60L);
        g = millis;
        // h is g converted to nanoseconds, so both hold the same span.
        h = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    public static InterruptedIOException b(IOException cause) {
        InterruptedIOException interruptedIOException = new InterruptedIOException("timeout");
        // The cause is attached only when it is non-null; a null cause yields a bare exception
        // with the message "timeout".
        if (cause != null) {
            interruptedIOException.initCause(cause);
        }
        return interruptedIOException;
    }

    public final void a() {
        long timeoutNanos = timeoutNanos();
        boolean hasDeadline = hasDeadline();
        // With a zero timeout and no deadline, nothing is scheduled.
        if (timeoutNanos != 0 || hasDeadline) {
            d.scheduleTimeout(this, timeoutNanos, hasDeadline);
        }
    }
}
