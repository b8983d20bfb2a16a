/*
 * Builds the localizable texts for the second woodcutting quest: the offer description, the start
 * log and one completion log for each path. Each text has one %1$s placeholder, filled with the
 * NPC's localizable name, and a translator note explaining it.
 */
package modules.quests.fixed.woodcutting.quest2;

import dot.GameContextService;

import dalrovel.localization.LocalizableText;

public class WoodcuttingQuest2Log
{
    public static LocalizableText offerDescription(WoodcuttingQuest2Context questContext)
    {
        return LocalizableText.T("%1$s the carpenter is asking after ironwood.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n"),
                questContext.npcNameText);
    }
    
    public static LocalizableText startQuestLog(WoodcuttingQuest2Context questContext)
    {
        // "Fifteen" and "five" are written into the text by hand to match AMOUNT_GENEROUS and
        // AMOUNT_MODEST; changing those constants does not update this text.
        return LocalizableText.T("I've agreed to bring %1$s ironwood. Fifteen for the full pay, or five for less. Ironwood trees are pointy-like, and grow in the mountains.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n"),
                questContext.npcNameText);
    }
    
    public static LocalizableText completeQuestLog(WoodcuttingQuest2Context questContext)
    {
        // Used by path A, which also gives the ring mentioned here.
        return LocalizableText.T("I brought %1$s the ironwood down from the mountains. He paid me, and gave me an enchanted ring. He seemed glad to be rid of it.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n"),
                questContext.npcNameText);
    }
    
    public static LocalizableText completeQuestLogModest(WoodcuttingQuest2Context questContext)
    {
        // Used by path B, which pays only freshly rolled gold and gives no ring.
        return LocalizableText.T("I brought %1$s a few ironwood logs. He paid me for what I carried and left it at that.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n"),
                questContext.npcNameText);
    }
}
