/*
 * Runnable that can merge with an equal one; by default it keeps itself.
 */
package dalrovel.runnablequeue;

import dalrovel.annotations.NotNull;

public interface IAggregatableRunnable extends Runnable {
    @NotNull
    default IAggregatableRunnable aggregate(@NotNull IAggregatableRunnable another) {
        return this;
    }

    @Override
    void run();
}
