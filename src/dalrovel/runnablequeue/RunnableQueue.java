package dalrovel.runnablequeue;

import dalrovel.Logger;
import dalrovel.annotations.NotNull;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class RunnableQueue {
    /**
     * The map key stays the first inserted object, and the value is whichever item aggregation
     * kept.
     */
    public static final ConcurrentHashMap<IAggregatableRunnable, IAggregatableRunnable> queue = new ConcurrentHashMap<>();
    public static final int MAX_RUN_COUNT = 64;

    // Must be thread safe
    public static void add(@NotNull IAggregatableRunnable aggregatable) {
        // merge runs aggregate atomically per key, with the queued item as receiver and the new
        // one as argument.
        queue.merge(aggregatable, aggregatable, IAggregatableRunnable::aggregate);
    }

    // Items with the same key run once; the one with the lower priority value is kept, on a tie the one already queued
    // Use this when the key identifies the item closed over in the runnable
    public static void add(@NotNull String key, int priority, @NotNull Runnable runnable) {
        // Priority defaults to 0 in the two-argument form.
        var aggregatable = new KeyAggregatableRunnable(key, priority, runnable);
        queue.merge(aggregatable, aggregatable, IAggregatableRunnable::aggregate);
    }

    // Items with the same key run once; the one already queued is kept
    // Use this when the key identifies the item closed over in the runnable
    public static void add(@NotNull String key, @NotNull Runnable runnable) {
        var aggregatable = new KeyAggregatableRunnable(key, runnable);
        queue.merge(aggregatable, aggregatable, IAggregatableRunnable::aggregate);
    }

    // Items with the same (key, value) run once; the one already queued is kept
    // Use this when the key-value identifies the item closed over in the runnable
    public static <T> void add(@NotNull String key, T value, @NotNull Consumer<T> runnable) {
        var aggregatable = new ValueAggregatableRunnable<>(key, value, runnable);
        queue.merge(aggregatable, aggregatable, IAggregatableRunnable::aggregate);
    }

    // Values of items with the same key are collected into one set and the runnable runs once with it
    // If any of those items has no value, the runnable gets null instead of a set
    public static <T> void addSet(@NotNull String key, T value, @NotNull Consumer<Set<T>> runnable) {
        var aggregatable = new SetAggregatableRunnable<>(key, value, runnable);
        queue.merge(aggregatable, aggregatable, IAggregatableRunnable::aggregate);
    }

    // Values of items with the same key are collected into one set and the runnable runs once with it
    // If any of those items has no set, the runnable gets null instead of a set
    public static <T> void addSet(@NotNull String key, Set<T> valueSet, @NotNull Consumer<Set<T>> runnable) {
        var aggregatable = new SetAggregatableRunnable<>(key, valueSet, runnable);
        queue.merge(aggregatable, aggregatable, IAggregatableRunnable::aggregate);
    }

    /**
     * Each pass runs everything it sees and removes it. Items added during a pass may run in that
     * same pass or in a later one.
     */
    public static void run_queued_items() {
        int runCount = 0;
        while (!queue.isEmpty()) {
            Iterator<Map.Entry<IAggregatableRunnable, IAggregatableRunnable>> iterator = queue.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<IAggregatableRunnable, IAggregatableRunnable> entry = iterator.next();
                // This removes the entry by key before it runs. An equal item added by value.run()
                // starts a new entry and runs later.
                IAggregatableRunnable value = queue.remove(entry.getKey());
                if (value == null) continue;

                value.run();
            }
            // Queued items may add new items, so the number of passes is capped
            runCount += 1;
            // After 64 passes the loop stops, and the remaining items stay queued for the next
            // call.
            if (runCount >= MAX_RUN_COUNT) {
                Logger.warning("Too many runnable queue runs (" + runCount + ").");
                break;
            }
        }
    }
}
