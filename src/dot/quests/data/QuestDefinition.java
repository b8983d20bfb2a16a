package dot.quests.data;

import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * Subclasses supply createOffer; the remaining hooks default to allowing everything.
 */
public abstract class QuestDefinition {
	
	public String key;
	
	public QuestDefinition(String key) {
		this.key = key;
		this.sources = new ArrayList<>();
	}
	
	public abstract QuestOffer createOffer(int startZoneId, int startLocationId, LocalizableText startLocationName, Entity npcEntity);
	
	/**
	 * These are the NPC types that may offer this quest. The list starts empty.
	 */
	public ArrayList<NpcType> sources;
	
	/**
	 * This may override the location source to only allow quests to be offered on certain conditions.
	 * <br>
	 * The default is to return true as there is no condition to override.
	 */
	public boolean isOfferedInLocation(String name) {
		return true;
	}

	/**
	 * Return True if the quest should attempt to reduce the times may be repeating by 1
	 * Return false if the quest should take this opportunity to expire itself.
	 */
	public boolean questMayBeRepeated() {
		// The default never expires the quest.
		return true;
	}
	
	public void repeatQuest() {
		//do nothing
	}
}
