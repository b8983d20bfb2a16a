/*
 * Adds a small question submenu about the Cave of Dreams to the cleric's conversation. It uses the
 * same entity-id check as the opening dialog but a separate root key. A forwarded response in the
 * NPC's menu leads into a submenu with two tracked questions and a way back. Each answer node
 * forwards back into that submenu, so the player can ask both questions before returning to the
 * main menu.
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
public class LeafbornClericFollowupDialog extends DialogExtender
{
    private static final long serialVersionUID = 5297948084798760835L;

    @Override
    public boolean isValid(final GameContextService context, final Entity npcEntity)
    {
        final TheDreamingDeepQuestContext questContext = TheDreamingDeepQuestActions.getQuestContext();
        return npcEntity.Id == questContext.leafbornEntityId;
    }

    @Override
    public void apply(final GameContextService context,
                              final Entity npcEntity,
                              final DialogConversation conversation)
    {
        final DialogOption menu = conversation.getExtendableOption();
        // With no extendable option nothing is built and the conversation is left unchanged.
        if (menu == null) { return; }

        final String key = conversation.makeRootKey(
                "the_dreaming_deep", "leafborn_inprogress");

        final String _ABOUT_THE_ROOTS = conversation.makeKey(key);
        final String _EARTH_SHAPERS = conversation.makeKey(key);
        final String _WHAT_TO_DO = conversation.makeKey(key);

        // This is a forwarded response rather than a plain one, which sets it apart from the entry
        // used by the opening dialog.
        menu.insertForwardedResponse(T("About the Cave of Dreams..."), _ABOUT_THE_ROOTS);

        // The option returned by applyTo is kept so that the answer nodes can refer to the submenu
        // through its key field.
        final DialogOption aboutRootsMenu = DialogOption.create(_ABOUT_THE_ROOTS)
            .insertTrackedResponse(T("What are the 'earth-shapers' you mentioned?"), _EARTH_SHAPERS)
            .insertTrackedResponse(T("What should I do when I get there?"), _WHAT_TO_DO)
            .addForwardedResponse(T("[Back]"), menu.key)
        .applyTo(conversation);

        // After the text, the node forwards back to the submenu instead of the main menu.
        DialogOption.create(_EARTH_SHAPERS)
            .addText(T("They are the first children of the Mother. The ancient, sleeping consciousness of stone, soil, and the deep places."))
            .addText(T("In my dreams, I see them rise to defend against the foreign sickness."))

            .addForwardedPath(aboutRootsMenu.key)
        .applyTo(conversation);

        // This node also returns to the submenu, so asking one question never hides the other.
        DialogOption.create(_WHAT_TO_DO)
            .addText(T("Find the foreign presence and sever its connection."))
            .addText(T("And be wary, many forces live in the place of dreams. Not all of them are good."))

            .addForwardedPath(aboutRootsMenu.key)
        .applyTo(conversation);
    }
}
