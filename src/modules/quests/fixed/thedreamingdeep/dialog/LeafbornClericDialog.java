/*
 * Adds the Leafborn cleric's quest-opening branch to the conversation of the NPC whose entity id
 * matches the cleric id stored in the quest context. isValid decides whether the extension
 * applies, and apply hooks one new response onto the conversation's extendable option. Behind that
 * response it builds a chain of options, each registered with applyTo, running from the intro
 * through resistance and revelation to acceptance. Only the acceptance node runs quest actions: it
 * reveals the cave, enables the dungeon and then ends the conversation.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestContext;

@SuppressWarnings("all")
public class LeafbornClericDialog extends DialogExtender
{
    private static final long serialVersionUID = 3614488092529713375L;

    /**
     * Matches on entity id alone. The quest context is read fresh on every call, so the check
     * follows whatever cleric id the context currently holds.
     */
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
        // Without an extendable option there is nothing to hook onto, so apply returns before
        // building any nodes at all.
        if (menu == null) { return; }

        // Every node key below is derived from this root key, which combines the quest name and
        // this branch's name.
        final String key = conversation.makeRootKey("the_dreaming_deep", "leafborn_roots");

        // All node keys are made before any option is built, so an option can point at a node that
        // is defined further down. For example, the intro links to both resistance nodes before
        // they exist.
        final String _INTRO = conversation.makeKey(key);
        final String _RESISTANCE_1 = conversation.makeKey(key);
        final String _RESISTANCE_2 = conversation.makeKey(key);
        final String _REVELATION = conversation.makeKey(key);
        final String _THE_DEAL = conversation.makeKey(key);
        final String _ACCEPTANCE = conversation.makeKey(key);

        // This is the only entry point into the branch from the NPC's existing menu.
        menu.insertResponse(T("I seek the path to the Cave of Dreams."), _INTRO);

        // The intro gives two answers and a way back. The darkness answer loops back here, so only
        // the wizard answer moves the story forward.
        DialogOption.create(_INTRO)
            .addText(T("The Cave of Dreams...? That is a name not meant for the tongues of outsiders. Why do you seek such a place?"))
            .addResponse(T("An old wizard told me the world is sick at its core."), _RESISTANCE_1)
            .addTrackedResponse(T("It is the source of a spreading darkness."), _RESISTANCE_2)
            .addResponse(T("[Back]"), menu.key)
        .applyTo(conversation);

        DialogOption.create(_RESISTANCE_1)
            .addText(T("A wizard... one of the meddlers, then. Always seeking to control what should be left in balance."))
            .addText(T("The world has no need of fixing, outsider. Its fevers are her own to bear."))
            .addResponse(T("But this sickness affects you, too."), _REVELATION)
        .applyTo(conversation);

        // This node offers no new choice. It forwards to the intro, so the player has to pick the
        // wizard answer to progress.
        DialogOption.create(_RESISTANCE_2)
            .addText(T("You speak of darkness as if it is an invading army. It is not so simple."))
            .addText(T("The Leafborn live in harmony with both day and night. We do not fear the shadow."))
            .addForwardedPath(_INTRO)
        .applyTo(conversation);

        // Revelation and deal each have a single response, so from here the dialog runs in a
        // straight line to acceptance.
        DialogOption.create(_REVELATION)
            .addText(T("*The cleric falls silent, glancing toward the great tree at the village center.*"))
            .addText(T("You speak of sickness. We know it well. Our Mother, the sacred tree... her heartwood grows cold. We are not blind."))
            .addText(T("I have seen the cause in my dream journeys. A war rages in the Cave of Dreams. A battle for control of the Great Roots."))
            .addResponse(T("A war? What are you talking about?"), _THE_DEAL)
        .applyTo(conversation);

        DialogOption.create(_THE_DEAL)
            .addText(T("A war between the earth-shapers and something else. Something foreign, discordant."))
            .addText(T("We Leafborn have only ever visited the Roots in spirit, but to physically descend, to intervene in such a conflict... that is not our way."))
            .addText(T("Our place is here amidst the trees, with our friends, the plants and animals. But you... you are not bound by our ways."))
            .addText(T("Perhaps you may reach where we cannot."))
            .addResponse(T("Tell me the way."), _ACCEPTANCE)
        .applyTo(conversation);

        // This is the final node. One action runs both quest steps, revealing the cave first and
        // then enabling the dungeon, and addExitAction follows it.
        DialogOption.create(_ACCEPTANCE)
            .addText(T("Very well. A bitter medicine for a bitter illness."))
            .addText(T("I have marked the entrance to a cave on your map. It is the place I have seen in my dreams."))
            .addText(T("Venture deep, until you find yourself within a dream. You will know it when you see it."))
            .addText(T("Be warned. There I have seen a raging battle. May the Mother's resilience be your shield."))
            .addAction(() ->
            {
                TheDreamingDeepQuestActions.leafbornRevealsCave();
                TheDreamingDeepQuestActions.enableDungeon();
            })
            .addExitAction()
        .applyTo(conversation);
    }
}
