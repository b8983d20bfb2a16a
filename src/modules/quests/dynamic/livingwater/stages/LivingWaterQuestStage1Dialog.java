/*
 * Adds living-water quest lines to one specific NPC's conversation. When the player claims to have
 * the item, a branch node checks the player's inventory. It then routes either to a success node,
 * which pays the rewards, takes one item and completes the quest, or to a refusal node. A second
 * response gives the player a hint about where to search.
 */
package modules.quests.dynamic.livingwater.stages;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationValue.__value__;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;

import modules.quests.dynamic.livingwater.LivingWaterQuestOffer;

public class LivingWaterQuestStage1Dialog extends DialogExtender
{
    private static final long serialVersionUID = -7318257808457605627L;
    private final LivingWaterQuestOffer questOffer;
    private final Quest quest;

    public LivingWaterQuestStage1Dialog(Quest quest, LivingWaterQuestOffer questOffer)
    {
        this.questOffer = questOffer;
        this.quest = quest;
    }

    @Override
    public boolean isValid(GameContextService s, Entity npc)
    {
        // The dialog attaches only to the NPC stored in the offer; every other NPC's conversation
        // is left untouched.
        return npc.Id == questOffer.npcEntityId;
    }

    @Override
    public void apply(GameContextService s, Entity npc, DialogConversation conversation)
    {
        DialogOption menu = conversation.getExtendableOption();

        // Without an extendable option there is no menu to hang responses on, so nothing is added.
        if (menu == null)
            return;

        // All four node keys derive from the same root key, and each node below is registered
        // under one of them.
        String key = conversation.makeRootKey("living_water");
        String _WHERE = conversation.makeKey(key);
        String _SUCCESS = conversation.makeKey(key);
        String _FAIL = conversation.makeKey(key);
        String _HELP = conversation.makeKey(key);

        // This is the item the offer requires; its name fills the response texts, and it is the
        // stack that the inventory check and the removal both use.
        var selected = ItemBank.instance.get(questOffer.selectedItem);

        // Do you have it?
        menu.addResponse(T(
                "I have the %1$s for you._::_item",
                __value__("I have the %1$s for you."),
                __description__("%1$s is the name of the required item, e.g. \"Living Water\"."),
                selected.nameText
                ), _HELP);

        // The condition is evaluated against the context passed in when the branch is taken, so
        // the check reflects the inventory at that moment rather than when the menu was built.
        ICondition playerHasItems = s2 -> s2.playerInventory.hasItem(selected, 1);

        // The first matching path wins: players holding at least one of the item go to _SUCCESS,
        // and all others fall through to the unconditional _FAIL path.
        DialogOption.create(_HELP)
                .addPath(playerHasItems, _SUCCESS)
                .addPath(_FAIL)
                .applyTo(conversation);

        // The rewards are added first, then one required item is removed, and finally the quest is
        // completed with the offer's wisdom and reputation values.
        ICommand questSuccess = () -> {
            s.playerInventory.addItems(questOffer.rewardItems, true);
            s.playerInventory.removeItem(selected, 1);
            s.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
        };

        DialogOption.create(_SUCCESS)
                .addText(T("Ah, this is exactly what I asked for. And so speedy too!"))
                .addText(T("I can feel my thoughts becoming clearer already..."))
                .addText(T("Here is your payment, as I promised."))
                .addAction(questSuccess)
                .addExitAction()
                .applyTo(conversation);

        DialogOption.create(_FAIL)
                .addText(T("No, you don't."))
                .addText(T("Come back when you have what I asked for."))
                .addExitAction()
                .applyTo(conversation);

        // Where is it?
        menu.addResponse(T(
                "I'm having trouble finding some %1$s for you.",
                __description__("%1$s is the name of the required item, e.g. \"Elderberry\" or \"Living Water\".\n"),
                selected.nameText
                ), _WHERE);

        // The hint node only shows text and exits; it changes no quest or inventory state.
        DialogOption.create(_WHERE)
                .addText(T(
                        "Climb the mountains, let your instincts guide you, water-seeker. Search high and low."))
                .addText(T("And don't forget to look for... water, you oaf! But remember, not just any water will do..."))
                .addExitAction()
                .applyTo(conversation);
    }
}
