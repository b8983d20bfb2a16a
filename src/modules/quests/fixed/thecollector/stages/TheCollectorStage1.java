/*
 * Holds the first stage of the collector quest. Its constructor attaches a quest-start dialogue
 * extender and a dungeon listener for finding the dynamo, both bound to the same quest context
 * that the stage keeps. The map target follows that context, moving from the dungeon to the start
 * location once the dynamo is looted.
 */
package modules.quests.fixed.thecollector.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.thecollector.TheCollectorQuestContext;
import modules.quests.fixed.thecollector.content.TheCollectorDialogExtenders;
import modules.quests.fixed.thecollector.content.TheCollectorEvents;

public class TheCollectorStage1 extends QuestStage {
	private static final long serialVersionUID = -7639503728070485226L;

	public final TheCollectorQuestContext context;

	public TheCollectorStage1(LocalizableText descriptionText, long startTime, TheCollectorQuestContext context) {
		super(descriptionText, startTime);
		this.context = context;
		this.dialogueExtenders.add(TheCollectorDialogExtenders.questStart(context));
		this.dungeonListeners.add(TheCollectorEvents.playerFoundDynamo(context));
	}

	@Override
	public QuestStage nextStage(GameContextService services) {
		return null;
	}

	@Override
	public int getTargetLocationEntityId() {
		// The flag is read on every call, so the target changes as soon as the context records the
		// loot, with no stage change needed.
		if (this.context.didLootDynamo) {
			return this.context.startLocationEntityId;
		}
		return this.context.locationDungeonEntityId;
	}
}
