/*
 * Serializable per-run state for the quest, held in Quest.questContext, together with the string
 * keys of the game flags used across the quest. readObject upgrades data loaded from older saves.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.data.dates.WorldTime;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class GremlinsGriefQuestContext implements Serializable {
	private static final long serialVersionUID = -5884525735382515092L;

	public static final String FLAG_MermoDoorUnlocked = "mermoDoorUnlocked";
	public static final String FLAG_MermoDoorArtUpdated = "mermoDoorArtUpdated";
	public static final String FLAG_OrbChooseAbsorb = "orb_choose_absorb";
	public static final String FLAG_OrbChooseDestroy = "orb_choose_destroy";
	public static final String FLAG_GaveLetter = "mermo_gave_letter";

	public long startTime;
	public String questKey;
	/**
	 * Entity ids start at -1 for newly constructed contexts. When deserializing, fields that are
	 * absent from the stream keep Java defaults (0, null, false), not these initializers.
	 */
	public int babulFortressEntityId = -1;
	public int mermoEntityId = -1;

	public String enchantedItemName;
	public int kingFortressEntityId = -1;
	public int wisdomReward = 200;

	public boolean mermoDoorArtUpdated;

	public LocalizableText enchantedItemNameText;

	/**
	 * After the default read, builds enchantedItemNameText from the plain string if it is missing.
	 * It also passes startTime through adjustTicksToNewDaysPerYear on every load.
	 */
	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
		aInputStream.defaultReadObject();
		if (enchantedItemNameText == null) {
			enchantedItemNameText = LocalizableText.getCompatible(enchantedItemName);
		}
		startTime = WorldTime.adjustTicksToNewDaysPerYear(startTime);

	}

}
