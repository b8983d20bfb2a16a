/*
 * Watches for the player killing the sealed tomb door in the temple dungeon, then sets
 * blockedDoorDestroyed on the quest context. Each call to subscribe rebuilds the listener and
 * drops any earlier one first.
 */
package modules.quests.fixed.oracle.content;

import dot.events.PlayerKilledEntityEvent;
import dot.quests.builder.QuestEvent;

import dalrovel.ISubscribes;

import modules.quests.fixed.oracle.OracleQuestContext;

public class PlayerDestroyedBlockedDoor implements ISubscribes {

	private static final long serialVersionUID = -1670379959262882828L;
	
	/**
	 * Transient, so it is not saved; subscribe must run again to recreate the listener.
	 */
	public transient QuestEvent questEvent;
	
	@Override
	public void subscribe() {

		OracleQuestContext context = OracleActions.getQuestContext();
		
		if(questEvent != null){
			questEvent.unsubscribe();
			questEvent = null;
		}
		
		questEvent = createEvent(context);

		questEvent.subscribe();
	}

	/**
	 * Listens only while the door is not yet destroyed. It fires for a temple_tomb_door kill
	 * inside temple_dungeon_duranki, then unsubscribes.
	 */
	private QuestEvent<PlayerKilledEntityEvent> createEvent(OracleQuestContext context){
		return QuestEvent
			.when(PlayerKilledEntityEvent.class)
			.subscribeIf(s -> !context.blockedDoorDestroyed)
			.andIf(s -> s.playerInDungeon("temple_dungeon_duranki"))
			.andIf((s, e) -> e.entity.isFeature("temple_tomb_door"))
			.thenExecute(() -> context.blockedDoorDestroyed = true)
			.thenUnsubscribe();
	}
}
