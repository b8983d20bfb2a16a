/*
 * Builds the localizable offer and journal texts for each phase of the bloodwood quest: the offer,
 * the start, the wait after the hand-over, and completion. Each text is formatted with the NPC's
 * localizable name from the context. The description passed with it tells translators what each
 * placeholder holds.
 */
package modules.quests.fixed.woodcutting.quest3;

import dot.GameContextService;

import dalrovel.localization.LocalizableText;

public class WoodcuttingQuest3Log {
	
	/**
	 * The %2$s placeholder is filled from AMOUNT_REQUIRED, which gives "2" here.
	 */
	public static LocalizableText offerDescription(WoodcuttingQuest3Context questContext) {
		
		return LocalizableText.T( //
				"%1$s the carpenter is asking for someone brave enough to bring him %2$s bloodwood.", //
				GameContextService.LocalizationDescription.__description__( //
						"%1$s is the name of the quest giver NPC.\n" + //
						"%2$s is the number of bloodwood logs wanted, e.g. \"2\".\n"), //
				questContext.npcNameText,
				WoodcuttingQuest3Context.AMOUNT_REQUIRED);
	}
	
	public static LocalizableText startQuestLog(WoodcuttingQuest3Context questContext) {
		
		// This text writes "two" as a word instead of using AMOUNT_REQUIRED, so it must be edited
		// by hand if the amount changes.
		return LocalizableText.T( //
				"I've agreed to bring %1$s two bloodwood logs. Bloodwood grows in the forests, but it is rare, and it does not fall easily. He would not say why most leave these trees alone.", //
				GameContextService.LocalizationDescription.__description__( //
						"%1$s is the name of the quest giver NPC.\n"), //
				questContext.npcNameText);
	}
	
	public static LocalizableText waitQuestLog(WoodcuttingQuest3Context questContext) {
		
		return LocalizableText.T( //
				"I brought %1$s his bloodwood. He asked me to leave the logs with him and come back tomorrow.", //
				GameContextService.LocalizationDescription.__description__( //
						"%1$s is the name of the quest giver NPC.\n"), //
				questContext.npcNameText);
	}
	
	/**
	 * collectChest passes this text to updateLog just before the quest completes. Its closing
	 * sentence describes the exchange, which uses EXCHANGE_AMOUNT.
	 */
	public static LocalizableText completeQuestLog(WoodcuttingQuest3Context questContext) {
		
		return LocalizableText.T( //
				"%1$s made me a chest from the bloodwood. He says what is put in one will be waiting in another, however far apart they stand. He will cut me another for two more logs.", //
				GameContextService.LocalizationDescription.__description__( //
						"%1$s is the name of the quest giver NPC.\n"), //
				questContext.npcNameText);
	}
}
