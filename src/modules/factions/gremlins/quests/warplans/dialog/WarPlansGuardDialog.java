/*
 * Adds a hint to guards, guard captains and Book NPCs other than the quest giver, shown only while
 * the player carries at least one of the three war plan items. The hint names the quest giver and
 * his town, taken from the loaded WarPlansQuestContext. isValid chooses the NPCs, and apply adds
 * the menu response and the reply node.
 */
package modules.factions.gremlins.quests.warplans.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.warplans.WarPlansQuestContext;

/**
 * Extends guard dialogs with a hint about who is looking for the war plans.
 */
public class WarPlansGuardDialog
    extends DialogExtender
{
    /**
     * Quest serialization.
     */
    private static final long serialVersionUID = 7780854008771102842L;
    
    /**
     * Creates a new global instance.
     */
    public WarPlansGuardDialog()
    {
        this.isGlobal = true;
    }

    @Override
    public boolean isValid(GameContextService service, Entity entity)
    {
        // Entities without an NPC component never qualify. The start entity is also excluded,
        // since the captain dialog accepts exactly that entity.
        if (entity.npcComponent == null)
            return false;
        
        WarPlansQuestContext questContext = WarPlansQuestContext.load(service);
        if (entity.Id == questContext.startEntityId)
            return false;
        
        // Only the three listed source types pass; any other NPC type falls through to false.
        if (entity.npcComponent.source == NpcType.GuardCaptain)
            return true;
        
        else if (entity.npcComponent.source == NpcType.Guard)
            return true;
        
        else if (entity.npcComponent.source == NpcType.Book)
            return true;
        
        return false;
    }

    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation)
    {
        DialogOption menu = conversation.getExtendableOption();
        if (menu == null)
            return;
        
        String key = conversation.makeRootKey("war_plans");
        
        final String _GUARD_REPLY = conversation.makeKey(key);
        
        // True if any one of the three plans is held, whether or not it has already been delivered
        // to the captain.
        ICondition playerHasWarPlans = (s) -> {
            if (service.playerInventory.hasItem("gremlin_war_plans_alpha", 1))
                return true;
            
            if (service.playerInventory.hasItem("gremlin_war_plans_bravo", 1))
                return true;
            
            if (service.playerInventory.hasItem("gremlin_war_plans_charlie", 1))
                return true;
            
            return false;
        };
        
        // Checked before the menu is touched, so the NPC shows no war plans option when the player
        // holds none.
        if (!playerHasWarPlans.test(service))
            return;
        
        menu.addResponse(LocalizableText.T("Do you know what this is? (show War Plans)"), _GUARD_REPLY);
        
        
        WarPlansQuestContext questContext = WarPlansQuestContext.load(service);
        
        if (questContext != null)
        {
            // The second line fills %1$s with the captain's full name and %2$s with the town name
            // from the context, as the description argument explains.
            DialogOption.create(_GUARD_REPLY)
                .addText(LocalizableText.T("By the Maker's hammer, those are Gremlin War Plans!"))
                .addText(LocalizableText.T("%1$s in %2$s is fervently searching for these. His mind is all but consumed by their meaning and potential threat.",
                        GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver guard captain NPC.\n\n%2$s is the name of the settlement quest giver is located in.\n"),
                        questContext.startEntityFullNameText,
                        questContext.townNameText))
                .addText(LocalizableText.T("Get these to him post-haste. It could make a vital difference in our stand against these monstrous beings."))
                .addExitAction()
                .applyTo(conversation);
        }
    }
}
