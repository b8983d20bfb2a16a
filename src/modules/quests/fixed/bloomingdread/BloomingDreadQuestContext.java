/*
 * Serializable record shared by the quest's builder, offer and log texts. The builder fills in
 * town, start-NPC, location, leafborn and reward fields and stores the record in global data under
 * QUEST_KEY. The progress flags and the quest back-reference are held here as well. On
 * deserialization, any localized text field that is still null is rebuilt from its plain-string
 * counterpart.
 */
package modules.quests.fixed.bloomingdread;

import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class BloomingDreadQuestContext implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used both as the global-data key for this context and as the key of the created Quest.
	 */
	public static final String QUEST_KEY = "blooming_dread";
	public static final String QUEST_NAME = JavaScanner.M("Blooming Dread");
	
	public static final String PLANT_ITEM_KEY = "vyrwort";
	public static final String POTION_ITEM_KEY = "vyrwort_potion";
	public static final String SEED_ITEM_KEY = "nyris_seed";
	
	public static final String CORRUPTED_ADVENTURER_MONSTER_KEY = "nyris_corrupted_human";
	
	public static final String STATUS_EFFECT_MUTATION_KEY = "nyris_mutation";
		
	public int townZoneId;	
	public int townEntityId;		
	public String townName;
	
	/**
	 * Ids stay 0 when the builder's matching placement step found no tile or location.
	 */
	public int locationEscapeEntityId;	
	public int locationForestEntityId;	
	public int locationLeafbornEntityId;	
	public String locationLeafbornName;
	
	public int startEntityId;	
	public String startEntityShortName;
	public String startEntityFullName;
	
	public int leafbornEntityId;
	public String leafbornEntityShortName, leafbornEntityFullName;
	
	/**
	 * Set to 100 by the builder; rewardReputation is derived from it.
	 */
	public int rewardWisdom;
	public int rewardReputation;
	
	public boolean playerFoundPlantItem = false;
	public boolean playerFoundSeedItem = false;
	public boolean killedMutatedAdventurer;
	public boolean healedMutatedAdventurer;
	
	/**
	 * Back-reference set when the offer creates the quest.
	 */
	public Quest quest;
	public boolean askedFollowupFlowerQuestion;

	
	/* --------------------------------------------------- */
	/*                    Localization                     */
	/* --------------------------------------------------- */
	public LocalizableText townNameText;
	public LocalizableText locationLeafbornNameText;
	public LocalizableText startEntityShortNameText;
	public LocalizableText startEntityFullNameText;
	public LocalizableText leafbornEntityShortNameText, leafbornEntityFullNameText;
	/* --------------------------------------------------- */
	
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException { 
        // defaultReadObject must run first so the plain-string fields are filled before they are
        // converted.
        input.defaultReadObject();
        // Each check runs on its own, so data that already holds a localized field keeps it and
        // only the missing ones are rebuilt.
        if (townNameText == null) townNameText = LocalizableText.getCompatible(townName);
        if (locationLeafbornNameText == null) locationLeafbornNameText = LocalizableText.getCompatible(locationLeafbornName);
        if (startEntityShortNameText == null) startEntityShortNameText = LocalizableText.getCompatible(startEntityShortName);
        if (startEntityFullNameText == null) startEntityFullNameText = LocalizableText.getCompatible(startEntityFullName);
        if (leafbornEntityShortNameText == null) leafbornEntityShortNameText = LocalizableText.getCompatible(leafbornEntityShortName);
        if (leafbornEntityFullNameText == null) leafbornEntityFullNameText = LocalizableText.getCompatible(leafbornEntityFullName);
    }
}
