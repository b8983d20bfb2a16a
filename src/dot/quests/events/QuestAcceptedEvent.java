/*
 * Carries an accepted quest to event consumers through one final field.
 */
package dot.quests.events;

import dot.quests.data.Quest;

public class QuestAcceptedEvent {

    public final Quest quest;

    public QuestAcceptedEvent(Quest quest){
        this.quest = quest;
    }
}
