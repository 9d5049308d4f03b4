/*
 * Lets frames sit in a delay-ordered queue. Each frame holds a millisecond deadline, and its
 * remaining delay and its ordering are computed against the current clock on every call.
 */
package fnb.frame;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public abstract class DelayedFrame implements Comparable<Delayed>, Delayed {
    public final long createdAt = System.currentTimeMillis();

    public long   deadline;

    protected DelayedFrame(long myDeadline) {
        this.deadline = myDeadline;
    }

    @Override
    public int compareTo(Delayed that) {
        return Long.signum(this.getDelay(TimeUnit.MILLISECONDS) - ((Delayed) that).getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Negative once the deadline has passed.
        return unit.convert(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

}
