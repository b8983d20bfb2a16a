package modules.quests.fixed.artifacts;

import dot.GameContextService;

import dalrovel.localization.LocalizableText;

/**
 * Builds the quest journal entries. Every method returns a new text and takes the quest context,
 * even when the entry does not use it.
 */
public class ArtifactQuestLog {
    /**
     * The log entry used when the player accepts the Artifact Quest.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText startQuest(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("I found an Ascension Fragment in an ancient temple. I should ask around to see if anyone\n" +
                "knows more.\n");

        return text;
    }

    /**
     * The log entry used when the player first hears about Sagohai after talking to an NPC on the quest.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText firstDirectedToSagohai(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("In %1$s, %2$s mentioned a hermit named %3$s who lives in the forest nearby. I should find\n" +
                        "him and ask about the Ascension Fragment.\n",
                GameContextService.LocalizationDescription.__description__(
                        "%1$s is the name of the town the player heard about the hermit in, e.g. \"Nerton\".\n\n" +
                        "%2$s is the name of the NPC the player heard about the hermit from, e.g. \"Adren\".\n\n" +
                        "%3$s is the name of the hermit, e.g. \"Sagohai\".\n"),
                context.townNameHeardAboutSagohaiText,
                context.npcNameHeardAboutSagohaiText,
                ArtifactQuestContext.SAGOHAI_NPC_NAME_TEXT);

        // The town and NPC names come from the context, so they must be recorded before this entry
        // is built. The description argument tells translators what %1$s to %3$s hold and matches
        // the order of the three values after it.
        return text;
    }

    /**
     * The log entry used when the player learns about Sagohai's request to clear his cellar of a monster.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText cellarDoor(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("%1$s says a strange creature entered his cellar just before I arrived. He's asked me to go\n" +
                        "down and face it. I should prepare myself and enter the cellar.\n",
                ArtifactQuestContext.SAGOHAI_NPC_NAME_TEXT);

        // Sagohai's name is passed as an argument rather than written into the sentence, so it is
        // localized apart from the text.
        return text;
    }

    /**
     * The log entry used when the player defeats the cellar monster and returns to Sagohai.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText returnToSagohaiAfterBeast(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("I defeated the creature lurking in the cellar. I should return to %1$s and let him know it's\n" +
                        "safe.\n",
                ArtifactQuestContext.SAGOHAI_NPC_NAME_TEXT);

        return text;
    }

    /**
     * The log entry used when the player shows the Ascension Fragment to Sagohai.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText showFragmentToSagohai(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("I showed the Ascension Fragment to %1$s. He says it's a kind of magic-infused shard, and may\n" +
                        "be related to his work.\n",
                ArtifactQuestContext.SAGOHAI_NPC_NAME_TEXT);

        return text;
    }

    /**
     * The log entry used when the player finds Sagohai's missing staff.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText foundSagohaisStaff(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("I recovered Sagohai's staff from the Gremlins. I should return it to him.\n");

        return text;
    }

    /**
     * The log entry used when the player returns Sagohai's staff.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText returnedSagohaiStaff(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("I returned Sagohai's staff. He seemed relieved and ready to continue his work.\n");

        return text;
    }

    /**
     * The log entry used when the player agrees to look for Sagohai's staff.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText agreedToFindStaff(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("Sagohai lost his staff after a run-in with Gremlins. He marked the area on my map where they\n" +
                "fled. I should search their huts, and return the staff to him.\n");

        return text;
    }

    /**
     * The log entry used when Sagohai directs the player to his cellar.
     *
     * @param context ArtifactQuestContext for the current game.
     */
    public static LocalizableText meetSagohaiInCellar(ArtifactQuestContext context) {
        // $T
        LocalizableText text = LocalizableText.T("Sagohai is waiting for me in the cellar. I should go down and meet him.\n");

        return text;
    }

    /**
     * The log entry used when the Oraculum reveals the Cave of Dreams.
     *
     * @param questContext ArtifactQuestContext for the current game.
     */
    public static LocalizableText agreeToVisitLeafborn(ArtifactQuestContext questContext) {
        // $T
        LocalizableText text = LocalizableText.T("Sagohai's Oraculum has revealed a cave. He says it's the Cave of Dreams,\n" +
                "which must be the source of invading magic.\n" +
                "\n" +
                "[p]To continue, complete the quest [b]The Dreaming Deep[/b].\n");

        // This entry hands progress over to a separate quest. The bracketed tags are part of the
        // translatable string.
        return text;
    }

    /**
     * The log entry used when the player cleanses the Cave of Dreams.
     *
     * @param questContext ArtifactQuestContext for the current game.
     */
    public static LocalizableText dreamingDeepCompleted(ArtifactQuestContext questContext) {
        // $T
        LocalizableText text = LocalizableText.T("I cleansed the legendary Cave of Dreams. Inside the cave, I discovered that the Corruption had\n" +
                "taken physical form as monsters who were attacking the Great Roots.\n" +
                "[p]Now that I know what was truly happening, I must return to Sagohai and report my findings.\n");

        return text;
    }

    /**
     * The log entry used when Sagohai turns the Oraculum on again.
     *
     * @param questContext ArtifactQuestContext for the current game.
     */
    public static LocalizableText theDoorHologram(ArtifactQuestContext questContext) {
        // $T
        LocalizableText text = LocalizableText.T("I returned to Sagohai. He turned the Oraculum on again and this time something different appeared.\n" +
                "I should speak to him again.\n");

        return text;
    }

    /**
     * The log entry used when the Oraculum reveals the stone ruins.
     *
     * @param questContext ArtifactQuestContext for the current game.
     */
    public static LocalizableText TempestOrderRuinsRevealed(ArtifactQuestContext questContext) {
        // $T
        LocalizableText text = LocalizableText.T("Cleansing the Cave of Dreams was only the beginning. The Oraculum now shows a\n" +
                "vision of unknown stone ruins.\n" +
                "[p]Sagohai does not recognize the location and must begin researching it in his texts.\n" +
                "He has urged me to investigate on my own in the meantime, looking for \"signs of trouble\"\n" +
                "that might be related.\n" +
                "\n" +
                "[p]To continue, complete the quest [b]Wake of Storms[/b].\n");

        // The line breaks and bracketed tags sit inside the translatable string, so changing them
        // changes the text translators must match.
        return text;
    }
}
