/*
 * Builds the localized texts for the oak quest at three points: the offer description, the journal
 * entry when the quest starts, and the entry written on completion.
 */
package modules.quests.fixed.woodcutting.quest1;

import dot.GameContextService;

import dalrovel.localization.LocalizableText;

public class WoodcuttingQuest1Log {

	/**
	 * Each text takes the NPC's localized name as its one argument, with a translator note that
	 * describes the placeholder.
	 */
	public static LocalizableText offerDescription(WoodcuttingQuest1Context context) {
		return LocalizableText.T("%1$s the carpenter is paying for oak, and will lend an axe to whoever cuts it. No experience necessary.",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n"),
				context.npcNameText);
	}

	public static LocalizableText startQuestLog(WoodcuttingQuest1Context context) {
		return LocalizableText.T("I've agreed to help %1$s by collecting oak. He lent me his Simple Hatchet to get started. Oak trees grow throughout the forests and plains. The more I bring, the better the reward.",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n"),
				context.npcNameText);
	}

	/**
	 * Both turn-in paths use this entry, so the journal reads the same whichever amount was given.
	 */
	public static LocalizableText completeQuestLog(WoodcuttingQuest1Context context) {
		return LocalizableText.T("I brought %1$s the oak he wanted. He paid me for it and told me to keep the hatchet.",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n"),
				context.npcNameText);
	}

}
