/*
 * Watches item pickups for the note with id duranki_4. On a pickup while the note is unread and
 * the door is intact, it adds the door-note journal entry and marks the note as read. Like the
 * door listener, subscribe replaces any previous listener.
 */
package modules.quests.fixed.oracle.content;

import dot.interaction.events.ItemPickedUpEvent;
import dot.quests.builder.QuestEvent;

import dalrovel.ISubscribes;

import modules.quests.fixed.oracle.OracleQuestContext;

public class PlayerFoundBlockedDoorNote implements ISubscribes {

	private static final long serialVersionUID = 997084763024393754L;

	protected transient QuestEvent questEvent;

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
	 * subscribeIf is called twice: once for the unread note and once for the intact door. The log
	 * update is queued before the read flag is set.
	 */
	private QuestEvent<ItemPickedUpEvent> createEvent(OracleQuestContext context){
		return QuestEvent
			.when(ItemPickedUpEvent.class)
			.subscribeIf(s -> !context.blockedDoorRoomReadNote)
			.subscribeIf(s -> !context.blockedDoorDestroyed)
			.andIf((s, e) -> e.item != null && e.item.is("duranki_4"))
			.thenExecute(OracleActions.updateLogPlayerFoundDoorNote(context))
			.thenExecute(() -> context.blockedDoorRoomReadNote = true)
			.thenUnsubscribe();
	}

}
