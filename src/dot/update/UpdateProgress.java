package dot.update;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Live status of a download, shared between the download thread and the menu that
 * draws the progress bar. Counters are atomic; phase and messages are volatile so
 * a reader never needs a lock.
 */
public final class UpdateProgress {
    public enum Phase {
        /** Nothing runs. */
        Idle,

        /** Fetching the central directory. */
        Planning,

        /** Fetching changed entries. */
        Downloading,

        /** Checking the new jar. */
        Verifying,

        /** Finished and verified, waiting for the restart that applies it. */
        Done,

        /** Gave up; {@link #failureMessage} explains why. */
        Failed
    }

    private final AtomicLong bytesDone = new AtomicLong();
    private volatile long bytesTotal;
    private volatile Phase phase = Phase.Idle;
    private volatile boolean cancelled;
    private volatile String failureMessage;

    public void reset() {
        bytesDone.set(0);
        bytesTotal = 0;
        cancelled = false;
        failureMessage = null;
        // Phase is written last, so a reader that sees Idle also sees the cleared counters and
        // message.
        phase = Phase.Idle;
    }

    public void addBytes(long count) {
        bytesDone.addAndGet(count);
    }

    public long getBytesDone() {
        return bytesDone.get();
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public Phase getPhase() {
        return phase;
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void fail(String message) {
        this.failureMessage = message;
        // The message is written before the phase, so a reader that sees Failed always finds the
        // message.
        this.phase = Phase.Failed;
    }

    /**
     * @return the download fraction in {@code 0} to {@code 1}
     */
    public double getFraction() {
        // bytesTotal is read once so the check and the division use the same value. For example, 3
        // MB of 4 MB gives 0.75, and counts past the total are capped at 1.
        long total = bytesTotal;
        if (total <= 0) {
            return 0;
        }
        return Math.min(1.0, bytesDone.get() / (double) total);
    }
}
