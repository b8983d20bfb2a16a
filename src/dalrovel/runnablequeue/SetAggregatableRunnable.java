package dalrovel.runnablequeue;

import dalrovel.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class SetAggregatableRunnable<T> implements IAggregatableRunnable {

    // a set runnable collects the values of all items with the same key in the queue into one set
    // only the key identifies the item in the queue
    // if any item with the same key has no value, the set becomes null
    // should close over anything that goes out of scope

    @NotNull
    public final String key;
    /**
     * Null means "no specific values". Once null, it stays null for this key whatever is merged
     * later.
     */
    public HashSet<T> valueSet = null;
    @NotNull
    public final Consumer<Set<T>> runnable;
    private final int hash;

    SetAggregatableRunnable(@NotNull String key, T value, @NotNull Consumer<Set<T>> runnable) {
        this.key = key;
        if (value != null) {
            this.valueSet = new HashSet<>();
            this.valueSet.add(value);
        }
        this.runnable = runnable;
        this.hash = 1219296001 + key.hashCode();
    }

    SetAggregatableRunnable(@NotNull String key, Set<T> valueSet,@NotNull Consumer<Set<T>> runnable) {
        // The cast picks the single-value constructor. A null value leaves valueSet null before
        // the copy.
        this(key, (T) null, runnable);
        // The set is copied, so later merges never change the caller's set.
        if (valueSet != null) this.valueSet = new HashSet<>(valueSet);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof SetAggregatableRunnable<?> another && this.key.equals(another.key);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @NotNull
    @Override
    public SetAggregatableRunnable<T> aggregate(@NotNull IAggregatableRunnable another) {
        // A null set absorbs everything merged into it.
        if (this.valueSet == null) return this;

        // The cast holds because the queue pairs only equal items, and equals requires this class.
        // Items sharing a key must use the same T.
        var runnable = (SetAggregatableRunnable<T>) another;
        if (runnable.valueSet == null) this.valueSet = null;
        else this.valueSet.addAll(runnable.valueSet);

        return this;
    }

    @Override
    public void run() {
        // The consumer gets null when any merged item had no value.
        this.runnable.accept(this.valueSet);
    }
}
