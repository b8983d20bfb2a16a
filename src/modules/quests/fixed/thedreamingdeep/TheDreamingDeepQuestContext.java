/*
 * Serializable state for The Dreaming Deep quest, shared by the builder that fills it during world
 * generation, the offer that links it to the created quest, and the Quest that keeps it as its
 * questContext.
 */
package modules.quests.fixed.thedreamingdeep;

import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.Serializable;

public class TheDreamingDeepQuestContext implements Serializable {

	private static final long serialVersionUID = 1L;		
	
	public static final String SAGOHAI_HOUSE_DUNGEON_KEY = "sagohai_house";	
	public static final String ROOTS_OF_THE_WORLD_DUNGEON_KEY = "cave_of_dreams";
	
	/**
	 * Serves both as the global data key for this context and as the key of the offer and the
	 * quest.
	 */
	public static final String QUEST_KEY = "the_dreaming_deep";
	public static final String QUEST_NAME = JavaScanner.M("The Dreaming Deep");
	
	public Quest quest;
	public int leafbornEntityId;
	public int locationCaveOfDreamsEntityId;
	public int locationSagohaiEntityId;
	
	public int locationLeafbornEntityId;
	public String locationLeafbornName;
	public LocalizableText locationLeafbornNameText;
	public String leafbornEntityFullName;
	public LocalizableText leafbornEntityFullNameText;
	public String leafbornEntityShortName;
	public LocalizableText leafbornEntityShortNameText;
	
	public boolean didCleanAllRoots;	
	public MapPosition locationCaveOfDreamsOverworldPosition;
	
	public int wisdomReward;
	
}
