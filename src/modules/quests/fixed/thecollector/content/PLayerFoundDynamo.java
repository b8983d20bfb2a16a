/*
 * Watches item pickups for the_collector quest. On subscribe it looks up the quest context,
 * replaces any earlier event with a new one, and subscribes that event only while didLootDynamo is
 * false. The event fires once a pickup leaves a dynamo in the inventory, runs the found-Dynamo
 * action, then unsubscribes.
 */
package modules.quests.fixed.thecollector.content;

import static dot.GameContextService.serviceLocator;

import dot.Logger;
import dot.interaction.events.ItemPickedUpEvent;
import dot.quests.builder.QuestEvent;

import dalrovel.ISubscribes;

import lombok.val;

import modules.quests.fixed.thecollector.TheCollectorQuestContext;

public class PLayerFoundDynamo implements ISubscribes{
	
	private static final long serialVersionUID = 8202122234581015056L;
	/**
	 * Transient, so Java serialization skips it; subscribe() builds it again.
	 */
	public transient QuestEvent questEvent;
	
	@Override public void subscribe() {
		val questService = serviceLocator.questService;
		val context = questService.getQuestContext("the_collector", TheCollectorQuestContext.class);
		
		if(context == null) {
			Logger.information("Failed to find quest context for quest the_collector");
			return;
		}
		
		// The old event is dropped first so that repeated subscribe calls do not leave two
		// listeners.
		if(questEvent != null) {
			questEvent.unsubscribe();
			questEvent = null;
		}
		
		questEvent = createEvent(context);
		questEvent.subscribe();
	}
	
	private QuestEvent<ItemPickedUpEvent> createEvent(TheCollectorQuestContext context){
		return QuestEvent.when(ItemPickedUpEvent.class)
				.subscribeIf(service -> !context.didLootDynamo)
				.andIf(TheCollectorConditions.playerHasDynamo())
				.thenExecute(TheCollectorActions.playerFoundDynamo(context))
				.thenUnsubscribe();
	}
	
}
