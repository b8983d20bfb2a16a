/*
 * Serializable state of the oak quest, stored once in global data and shared by the offer, the
 * quest, both dialogs and the action commands, which all read and change the same instance.
 */
package modules.quests.fixed.woodcutting.quest1;

import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class WoodcuttingQuest1Context implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String QUEST_KEY = "woodcutting_apprentice";
	
	public static final String QUEST_NAME = JavaScanner.M("Woodcutter's Apprentice");
	
	public static final String ITEM_KEY = "oak";
	
	public static final int AMOUNT_GENEROUS = 25;
	
	public static final int AMOUNT_MODEST = 5;
	
	public static final int REWARD_GOLD_MIN = 320;

	public static final int REWARD_GOLD_MAX = 400;
	
	public static final String LOANED_AXE_KEY = "simple_hatchet";

	public int townZoneId;
	
	public int townEntityId;
	
	public int npcEntityId;
	
	public String townName;
	
	public String npcName;
	
	public boolean completed = false;
	
	public boolean gavePathA = false;
	
	public boolean hatchetLoaned = false;
	
	/**
	 * The initializer runs only when a new context is constructed; deserialization restores the
	 * saved value, so the gold shown on the offer stays the same across loads.
	 */
	public int rewardGold = Utils.questRandInt(REWARD_GOLD_MIN, REWARD_GOLD_MAX);
	
	// Set when the quest is started.
	public Quest quest;
	
	// Recreate on load
	public LocalizableText townNameText;
	
	public LocalizableText npcNameText;
	
	/**
	 * Fields absent from the saved stream come back null, so after the default read the localized
	 * names are rebuilt from the plain name strings.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		if (this.townNameText == null) {
			this.townNameText = LocalizableText.getCompatible(this.townName);
		}
		if (this.npcNameText == null) {
			this.npcNameText = LocalizableText.getCompatible(this.npcName);
		}
	}

}
