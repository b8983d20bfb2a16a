/*
 * A single-stage quest: the constructor registers the turn-in dialog and the loot tracker, and
 * nextStage returns no following stage. The target location is the dungeon until the offer's
 * didLootItem flag is set, then the town. The basic description is kept apart from the shown
 * description so the tracker can rebuild it.
 */
package modules.quests.fixed.hauntedcave.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.fixed.hauntedcave.HauntedCaveQuestOffer;

public class HauntedCaveStage1 extends QuestStage {
	private static final long serialVersionUID = -7639503728070485226L;

	public final HauntedCaveQuestOffer questOffer;
	private final Quest quest;

	public ArrayList<Integer> givenNpcs;

	public String basicDescription;
	public LocalizableText basicDescriptionText;

	public HauntedCaveStage1(
		GameContextService serviceLocator,
		Quest quest,
		LocalizableText descriptionText,
		long offeredTime,
		HauntedCaveQuestOffer questOffer) 
	{
		super(descriptionText, offeredTime);
		this.givenNpcs = new ArrayList<Integer>();
		// Both forms of the original description are stored so HauntedCaveQuestStage1ItemTracking
		// can rebuild description and descriptionText from them.
		this.basicDescription = descriptionText.rootText();
		this.basicDescriptionText = descriptionText;
		this.quest = quest;
		this.questOffer = questOffer;
		this.expires = -1;

		// Both extenders share this quest and offer; the tracker also gets this stage so it can
		// compare it with the quest's current stage.
		this.dialogueExtenders.add(new HauntedCaveQuestStage1Dialog(quest, questOffer));
		this.dungeonListeners.add(new HauntedCaveQuestStage1ItemTracking(questOffer, quest, this));
	}

	@Override
	public QuestStage nextStage(GameContextService serviceLocator) {
		// No follow-up stage; the quest ends when the dialog calls completeQuest.
		return null;
	}

	@Override
	public int getTargetLocationEntityId() {
		// didLootItem is set by the item tracker once the quest item is looted.
		if(this.questOffer.didLootItem)
			return this.questOffer.townEntityId;
		return this.questOffer.dungeonEntityId;
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
	    // After default deserialization, a missing basicDescriptionText is rebuilt from the stored
	    // basicDescription string with LocalizableText.getCompatible.
	    in.defaultReadObject();
	    
	    if(basicDescriptionText == null) {
	    	basicDescriptionText = LocalizableText.getCompatible( basicDescription );
	    }
	}
}
