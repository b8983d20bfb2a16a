package dalrovel.runnablequeue;

import dalrovel.annotations.NotNull;

public class KeyAggregatableRunnable implements IAggregatableRunnable {

    // a key runnable is identified in the queue only by its "key"
    // when two items share a key, the one with the lower priority value is kept; on a tie the one already queued stays
    // should close over anything that goes out of scope

    @NotNull
    public final String key;
    public final int priority;
    @NotNull
    public final Runnable runnable;
    private final int hash;

    KeyAggregatableRunnable(@NotNull String key, int priority, @NotNull Runnable runnable) {
        this.key = key;
        this.priority = priority;
        this.runnable = runnable;
        // The hash uses only the key, to match equals, so priority and runnable play no part in
        // lookups.
        this.hash = -1457560380 + key.hashCode();
    }

    KeyAggregatableRunnable(@NotNull String key, @NotNull Runnable runnable) {
        this(key, 0, runnable);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof KeyAggregatableRunnable another && this.key.equals(another.key);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @NotNull
    @Override
    public KeyAggregatableRunnable aggregate(@NotNull IAggregatableRunnable runnable) {
        if (runnable instanceof KeyAggregatableRunnable another) {
            // The comparison is strict, so on equal priority the queued item (this) stays. For
            // example, queued priority 2 and new priority 1 keeps the new item.
            if (another.priority < this.priority) {
                return another;
            }
            return this;
        }
        // Only reached for other item kinds, which never equal a key item, so the queue does not
        // get here.
        return this;
    }

    @Override
    public void run() {
        this.runnable.run();
    }
}
