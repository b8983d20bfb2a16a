/*
 * Checks that RunnableQueue.run_queued_items also runs a task queued under a key while a task with
 * that same key is running, and that the static queue is empty afterwards.
 */
package dalrovel.runnablequeue;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RunnableQueueTest {

    @Test
    void anItemQueuedAgainWhileItsKeyRunsStillRuns() {
        List<String> ran = new ArrayList<>();
        RunnableQueue.add("RunnableQueueTest.refresh", () -> {
            ran.add("first");
            // This is queued while its own key is running, and the assertions below expect it to
            // run in the same run_queued_items call.
            RunnableQueue.add("RunnableQueueTest.refresh", () -> ran.add("second"));
        });

        RunnableQueue.run_queued_items();

        assertEquals(List.of("first", "second"), ran);
        assertTrue(RunnableQueue.queue.isEmpty());
    }
}
