/*
 * Builds event consumers that make a quest pane rebuild its quest list when a quest is accepted or
 * completed. The event contents are ignored; only the arrival of an event matters.
 */
package dot.gui.sidepanes.questpane;

import dot.items.IConsumes;
import dot.quests.events.QuestAcceptedEvent;
import dot.quests.events.QuestCompletedEvent;

public class QuestPaneInteraction {

    public static IConsumes<QuestAcceptedEvent> questAccepted(QuestPaneOld parent) {
        return new IConsumes<QuestAcceptedEvent>() {
            @Override
            public void consumeEvent(QuestAcceptedEvent event) {
                parent.refreshQuestList();
            }
        };
    }

    public static IConsumes<QuestCompletedEvent> questCompleted(QuestPaneOld parent) {
        return new IConsumes<QuestCompletedEvent>() {
            @Override
            public void consumeEvent(QuestCompletedEvent event) {
                parent.refreshQuestList();
            }
        };
    }

}
