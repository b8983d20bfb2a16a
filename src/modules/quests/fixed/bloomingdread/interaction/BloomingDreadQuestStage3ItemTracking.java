/*
 * Tracks the first pickup of a nyris_seed item, in the same way as the stage-one tracker but using
 * the context's playerFoundSeedItem flag.
 */
package modules.quests.fixed.bloomingdread.interaction;

import dot.interaction.events.ItemPickedUpEvent;
import dot.quests.builder.QuestEvent;

import dalrovel.ISubscribes;

import java.io.Serializable;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;

public class BloomingDreadQuestStage3ItemTracking implements ISubscribes, Serializable {

    private static final long serialVersionUID = 1L;

    protected transient QuestEvent<ItemPickedUpEvent> questEvent;

    @Override
    public void subscribe() {
        var context = BloomingDreadQuestActions.getQuestContext();
        // Once the seed is found, this returns early: it leaves questEvent as it is and creates no
        // new event.
        if (context.playerFoundSeedItem) {
            return;
        }
        if (questEvent != null) {
            questEvent.unsubscribe();
            questEvent = null;
        }
        questEvent = createEvent(context);
        questEvent.subscribe();
    }

    private QuestEvent<ItemPickedUpEvent> createEvent(BloomingDreadQuestContext context) {
        var itemKey = "nyris_seed";
        // A pickup counts only when the item is non-null and matches nyris_seed; the quest update
        // runs first, then the flag is set, then the event unsubscribes.
        return QuestEvent.when(ItemPickedUpEvent.class)
                .subscribeIf(s -> !context.playerFoundSeedItem)
                .andIf((s, e) -> e.item != null && e.item.is(itemKey))
                .thenExecute(BloomingDreadQuestActions.updateQuestPlayerFoundSeedItem(context))
                .thenExecute(() -> context.playerFoundSeedItem = true)
                .thenUnsubscribe();
    }
}
