/*
 * Serializable state for the collector quest: rewards, plain and localizable names, and the entity
 * and zone ids for the start town, the dungeon and the quest NPC, plus links to the offer and the
 * quest. On deserialization, readObject fills any missing localizable name from its plain string.
 * This way, saved data that lacks those fields still loads with usable text.
 */
package modules.quests.fixed.thecollector;

import dot.data.items.SimpleItemStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class TheCollectorQuestContext implements Serializable {

	private static final long serialVersionUID = 4593914172262237772L;

	public String questKey;

	/**
	 * Null until TheCollectorQuestOffer.createQuest assigns the created quest.
	 */
	public Quest quest;
	public QuestOffer questOffer;

	public boolean didLootDynamo;

	/**
	 * Read by the offer's getRewardDescription; the create step adds the gold stack.
	 */
	public ArrayList<SimpleItemStack> rewardItems = new ArrayList<>();

	public int wisdomReward;
	public int reputationReward;

	public String questStartNpcName;
	public int questStartNpcId;

	public String locationDungeonName;
	public int locationDungeonEntityId;

	public String locationStartName;
	public int locationStartZoneId;
	public int startLocationEntityId;

	// ------------------
	// Localized versions
	// ------------------
	public LocalizableText questStartNpcNameText;
	public LocalizableText locationDungeonNameText;
	public LocalizableText locationStartNameText;
	// ------------------

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {

		// Read serialized fields
		in.defaultReadObject();

		// These checks run after defaultReadObject has restored the fields. Each text is rebuilt
		// only when null, so a stored localized value is kept.
		if (questStartNpcNameText == null) {
			questStartNpcNameText = LocalizableText.getCompatible(questStartNpcName);
		}

		if (locationDungeonNameText == null) {
			locationDungeonNameText = LocalizableText.getCompatible(locationDungeonName);
		}

		if (locationStartNameText == null) {
			locationStartNameText = LocalizableText.getCompatible(locationStartName);
		}
	}

}
