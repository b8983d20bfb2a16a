package dalrovel.threading;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs code on its own thread and waits for it at most a given time.
 */
public class TimeLimitedCodeBlock {

    /**
     * Runs the block and waits up to timeoutSeconds for it. Past that the block is interrupted and
     * a TimeoutException is thrown. An exception thrown by the block itself is rethrown as it is.
     */
    public static void runWithTimeout(final Runnable runnable, long timeoutSeconds) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(runnable);
        executor.shutdown();
        try {
            future.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error error) {
                throw error;
            }
            if (cause instanceof Exception exception) {
                throw exception;
            }
            throw e;
        }
    }
}
