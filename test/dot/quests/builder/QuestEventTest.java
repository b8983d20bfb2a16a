/*
 * Checks that a quest event built with thenUnsubscribe runs its action on the first matching event
 * and not on later ones.
 */
package dot.quests.builder;

import dalrovel.eventbus.EventBus;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class QuestEventTest {

    static class NoteRead {}

    @Test
    void thenUnsubscribeStopsTheQuestEventAfterItsFirstRun() {
        // A one-element array lets the lambda change the count.
        int[] runs = {0};
        QuestEvent<NoteRead> questEvent = QuestEvent.when(NoteRead.class)
                .thenExecute(() -> runs[0]++)
                .thenUnsubscribe();
        // The event has to be subscribed before firing, or neither event reaches it.
        questEvent.subscribe();
        try {
            EventBus.fireImmediate(new NoteRead());
            EventBus.fireImmediate(new NoteRead());
        } finally {
            // Unsubscribing in finally keeps a failing test from leaving the handler on the shared
            // event bus.
            questEvent.unsubscribe();
        }

        // Two events were fired but only one run was counted.
        assertEquals(1, runs[0]);
    }
}
