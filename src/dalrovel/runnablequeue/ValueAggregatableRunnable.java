package dalrovel.runnablequeue;

import dalrovel.annotations.NotNull;

import java.util.function.Consumer;

public class ValueAggregatableRunnable<T> implements IAggregatableRunnable {

    // a value runnable is identified in the queue by both its "key" and its value
    // duplicate key, value items only run once; the one already queued is kept
    // should close over anything that goes out of scope

    @NotNull
    public final String key;
    @NotNull
    public final T value;
    @NotNull
    public final Consumer<T> runnable;
    private final int hash;

    /**
     * value.hashCode() is called here, so a null value throws at construction, including through
     * RunnableQueue.add(key, value, runnable).
     */
    ValueAggregatableRunnable(@NotNull String key, @NotNull T value, @NotNull Consumer<T> runnable) {
        this.key = key;
        this.value = value;
        this.runnable = runnable;
        int hash = -1009322290;
        hash = 524287 * hash + key.hashCode();
        hash = 524287 * hash + value.hashCode();
        this.hash = hash;
    }

    @Override
    public boolean equals(Object object) {
        // The value's equals and hashCode must agree and must not change while the item is queued,
        // or later duplicates won't match it.
        return object instanceof ValueAggregatableRunnable<?> another && (this.key.equals(another.key) && this.value.equals(another.value));
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @NotNull
    @Override
    public ValueAggregatableRunnable<T> aggregate(@NotNull IAggregatableRunnable another) {
        // Equal items carry nothing extra, so the queued one is kept.
        return this;
    }

    @Override
    public void run() {
        this.runnable.accept(this.value);
    }
}
