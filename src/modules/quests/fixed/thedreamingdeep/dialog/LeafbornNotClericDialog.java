/*
 * Lets Leafborn druids other than the cleric point the player toward the cleric. isValid accepts
 * an NPC only when it has an npc component whose source type is Druid, when it is not the cleric,
 * and when the current zone's overworld location is the one stored in the quest context. apply
 * adds one menu response whose node names the cleric, using the localized full name from the quest
 * context. That node then forwards back to the menu.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.localization.LocalizableText;
import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestContext;

@SuppressWarnings("all")
public class LeafbornNotClericDialog extends DialogExtender
{
    private static final long serialVersionUID = 5297948084798760835L;

    /**
     * The checks run in order and the first one that fails returns false. Null component or
     * source, a non-druid category, the cleric's own id, a missing location entity, or a different
     * location id all reject the NPC.
     */
    @Override
    public boolean isValid(final GameContextService context, final Entity npcEntity)
    {
        // the npc must be a druid type npc
        if (npcEntity.npcComponent == null) { return false; }

        final NpcType npcType = npcEntity.npcComponent.source;
        if (npcType == null) { return false; }
        if (npcType.type != NpcType.NpcCategory.Druid) { return false; }

        // this must not be the cleric npc
        final TheDreamingDeepQuestContext questContext = TheDreamingDeepQuestActions.getQuestContext();
        // This excludes the cleric so that the cleric never offers both this redirect and its own
        // branch.
        if (npcEntity.Id == questContext.leafbornEntityId) { return false; }

        // npc must be in the leafborn village
        final int locationId = questContext.locationLeafbornEntityId;

        // The village check compares the overworld location entity for the current zone with the
        // stored location id. If no entity exists for the zone, the NPC counts as being outside
        // the village.
        final Entity location = context.overworldData.getOverworldLocationEntity(context.currentZone);
        if (location == null) { return false; }

        if (locationId != location.Id) { return false; }

        return true;
    }


    @Override
    public void apply(final GameContextService context,
                              final Entity npcEntity,
                              final DialogConversation conversation)
    {
        final DialogOption menu = conversation.getExtendableOption();
        if (menu == null) { return; }

        final String key = conversation.makeRootKey(
                "the_dreaming_deep", "leafborn_roots");

        final String _ROOTS = conversation.makeKey(key);

        menu.insertResponse(T("I seek the path to the Cave of Dreams."), _ROOTS);

        // The quest context is read again here only to get the cleric's localized full name for
        // the text below.
        final TheDreamingDeepQuestContext context2 = TheDreamingDeepQuestActions.getQuestContext();
        final LocalizableText name = context2.leafbornEntityFullNameText;

        // The name fills the %1$s placeholder, and the description argument tells translators what
        // that placeholder holds.
        DialogOption.create(_ROOTS)
            .addText(T("You ask about the heart of things. That is a question for one who tends our sacred tree."))
            .addText(T("Seek out our Elder, %1$s. He should be nearby.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the Leafborn elder NPC."), name))
            .addForwardedPath(menu.key)
        .applyTo(conversation);
    }
}
