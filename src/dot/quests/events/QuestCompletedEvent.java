/*
 * Carries a completed quest to event consumers through one final field.
 */
package dot.quests.events;

import dot.quests.data.Quest;

public class QuestCompletedEvent {
    public final Quest quest;

    public QuestCompletedEvent(Quest quest){
        this.quest = quest;
    }

}
