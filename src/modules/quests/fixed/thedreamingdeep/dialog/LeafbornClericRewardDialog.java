/*
 * Adds the quest's completion branch to the cleric's conversation, gated by the same entity-id
 * check as the other cleric dialogs. A single menu response leads to an intro, then to the
 * player's report, then straight into the reward. The reward node's action completes this quest
 * and reports the completion to the artifact questline. After that an exit action ends the
 * conversation.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestContext;

@SuppressWarnings("all")
public class LeafbornClericRewardDialog extends DialogExtender
{
    private static final long serialVersionUID = 3614488092529713375L;

    @Override
    public boolean isValid(final GameContextService context, final Entity npcEntity)
    {
        final TheDreamingDeepQuestContext questContext = TheDreamingDeepQuestActions.getQuestContext();
        return npcEntity.Id == questContext.leafbornEntityId;
    }

    @SuppressWarnings("unused")
    @Override
    public void apply(final GameContextService context,
                              final Entity npcEntity,
                              final DialogConversation conversation)
    {
        final DialogOption menu = conversation.getExtendableOption();
        // With no extendable option to hook onto, the branch is not added.
        if (menu == null) { return; }

        // The root key uses its own branch name, so these node keys stay apart from the opening
        // and follow-up branches.
        final String key = conversation.makeRootKey("the_dreaming_deep", "leafborn_complete");

        final String _INTRO = conversation.makeKey(key);
        final String _REWARD = conversation.makeKey(key);
        final String _REPORT_MONSTERS = conversation.makeKey(key);

        // This is the only entry into the branch from the NPC's existing menu.
        menu.insertResponse(T("I removed the Corruption from the Cave of Dreams."), _INTRO);

        // The intro has a single response, so the player's only choice is the report about
        // monsters.
        DialogOption.create(_INTRO)
            .addText(T("You have! I knew something had changed. Earlier today, I saw the tree's blossoms return to their healthy red. Now I know it was your doing."))
            .addText(T("Tell me, what did you find at the heart of the sickness? What was the Corruption?"))

            .addResponse(T("The cave was infested with monsters."), _REPORT_MONSTERS)
        .applyTo(conversation);

        // addPath moves into the reward node without giving the player any choice.
        DialogOption.create(_REPORT_MONSTERS)
            .addText(T("Monsters... so it is just as I saw in my dream."))
            .addText(T("I wonder about their true origin..."))
            .addText(T("For now, we celebrate the peace you have won for us."))

            .addPath(_REWARD)
        .applyTo(conversation);

        // One action calls both completion steps in order, first this quest and then the artifact
        // questline, before addExitAction closes the dialog.
        DialogOption.create(_REWARD)
            .addText(T("We Leafborn do not deal in the metals of outsiders, but we wish to show our gratitude."))
            .addText(T("You have done for us what we could not do for ourselves. Please, take these polished stones. Our thanks go with them."))
            .addText(T("You have proven yourself a friend to the Leafborn."))
            .addAction(() ->
            {
                TheDreamingDeepQuestActions.completeQuest();
                ArtifactQuestActions.theDreamingDeepCompleted();
            })
            .addExitAction()
        .applyTo(conversation);
    }
}
