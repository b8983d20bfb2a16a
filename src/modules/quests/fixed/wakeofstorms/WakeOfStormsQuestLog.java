/*
 * Builds the localized texts for the Wake of Storms offer and quest log, each as a
 * LocalizableText.T template with a translator note and name arguments from the quest context.
 */
package modules.quests.fixed.wakeofstorms;

import dot.GameContextService;

import dalrovel.localization.LocalizableText;

public class WakeOfStormsQuestLog {

    public static LocalizableText offerDescription(
            WakeOfStormsQuestContext context) {

        // The single argument %1$s is Eldrin's full-name text; the __description__ string explains
        // that placeholder for translators.
        LocalizableText text = LocalizableText.T(
                "NOTICE TO MEMBERS OF THE TEMPEST ORDER\n"
                        + "[p]\n"
                        + "%1$s requests the presence of any surviving Order-affiliated mages at the guild building in\ntown.\n",

                GameContextService.LocalizationDescription.__description__(
                        "%1$s is the name of a Tempest Order member NPC, e.g. \"Eldrin\".\n"),
                context.eldrinEntityFullNameText);

        return text;
    }

    public static LocalizableText startQuestLog(WakeOfStormsQuestContext context) {
        // Arguments fill %1$s with the town name text and %2$s with Eldrin's full-name text,
        // matching the order the note describes.
        LocalizableText text = LocalizableText.T(
                "The Tempest Order's sanctums have been captured, and the surviving members are regrouping in\n%1$s. %2$s has marked their capital, Caeluthen Sanctum, on my map to investigate.\n",

                GameContextService.LocalizationDescription.__description__(
                        "%1$s is the name of settlement where the main Tempest Order member NPCs are located.\n"
                                + "\n"
                                + "%2$s is the name of a Tempest Order member NPC, e.g. \"Eldrin\".\n"),

                context.townNameText,
                context.eldrinEntityFullNameText);

        return text;
    }
}
