/*
 * Tracks the first pickup of a vyrwort item, advances the quest, and sets the shared context's
 * playerFoundPlantItem flag before the event unsubscribes.
 */
package modules.quests.fixed.bloomingdread.interaction;

import dot.interaction.events.ItemPickedUpEvent;
import dot.quests.builder.QuestEvent;

import dalrovel.ISubscribes;

import java.io.Serializable;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;

public class BloomingDreadQuestStage1ItemTracking implements ISubscribes, Serializable {

    private static final long serialVersionUID = 1L;

    protected transient QuestEvent<ItemPickedUpEvent> questEvent;

    @Override
    public void subscribe() {
        var context = BloomingDreadQuestActions.getQuestContext();
        // Replacing any earlier event means a repeated subscribe call, or one made after a load
        // leaves the transient field null, registers a single listener.
        if (questEvent != null) {
            questEvent.unsubscribe();
            questEvent = null;
        }
        questEvent = createEvent(context);
        questEvent.subscribe();
    }

    private QuestEvent<ItemPickedUpEvent> createEvent(BloomingDreadQuestContext context) {
        var itemKey = "vyrwort";
        return QuestEvent.when(ItemPickedUpEvent.class)
                .subscribeIf(s -> !context.playerFoundPlantItem)
                .andIf((s, e) -> e.item != null && e.item.is(itemKey))
                .thenExecute(BloomingDreadQuestActions.updateQuestPlayerFoundItem(context))
                .thenExecute(() -> context.playerFoundPlantItem = true)
                .thenUnsubscribe();
    }
}
