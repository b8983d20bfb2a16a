/*
 * Adds the bandit hunt conversation to the quest giver's dialog. isValid matches only the NPC
 * whose entity id was given. apply adds a quest entry plus a dialog option that describes the
 * bandit, the hideout and the gold reward. The option offers to accept the quest or, once the
 * offer's didKillBandit flag is set, to claim the reward through a follow-up option.
 */
package modules.quests.fixed.bandithunt;

import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class BanditHuntQuestOfferDialog extends DialogExtender {

    private static final long serialVersionUID = -781184114457684354L;

    private final int npcEntityId;
    private final BanditHuntQuestOffer questOffer;

    public BanditHuntQuestOfferDialog(BanditHuntQuestOffer questOffer, int npcEntityId) 
    {
        this.npcEntityId = npcEntityId;
        this.questOffer = questOffer;
    }

    @Override
    public boolean isValid(GameContextService service, Entity entity) {
        // Only the quest giver gets this dialog; every other entity is rejected.
        if (entity.Id != npcEntityId) 
        {
            return false;
        }

        return true;
    }

    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation) 
    {
        // Dialog keys come from the lowercased bandit name: "Willie Maykit" gives "willie maykit"
        // and "willie maykit_finish".
        String key = questOffer.banditName.toLowerCase();
        String finishKey = key + "_finish";
        
        LocalizableText trailerText = LocalizableText.T("I need someone to hunt down a bandit.");
        LocalizableText askText = LocalizableText.T("Ask about bandit.");
        conversation.addQuestEntry(trailerText, askText, key);

        // Accept quest
        ICommand acceptQuest = () -> {
            service.questService.acceptQuest(questOffer);
            service.dialogService.clearConversation();
        };
        
        // Reject quest
        ICommand rejectQuest = () -> {
            service.dialogService.clearConversation();
        };

        // Completing from the dialog first accepts the offer with the extra true flag to obtain a
        // Quest. It then completes that Quest with the offer's wisdom and reputation rewards and
        // adds the reward items to the player's inventory.
        ICommand completeQuest = () -> 
        {
            service.dialogService.clearConversation();

            Quest quest = service.questService.acceptQuest(questOffer, true);

            // Give reward
            service.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
            service.playerInventory.addItems(questOffer.rewardItems, true);

            service.dialogService.clearConversation();
        };

        // The refusal response is always present; the accept or finish response is added below
        // before the option is applied to the conversation.
        DialogOption dialogOption = DialogOption.create(key)
            .addText(LocalizableText.T("The notorious bandit %1$s attacked and nearly killed me.",
                    __description__("%1$s is the name of the bandit, e.g. \"Willie Maykit\"."), this.questOffer.banditNameText))
            .addText(LocalizableText.T("Him and his men are hiding out at %1$s.",
                    __description__("%1$s is the name of the location where the bandit is hiding."), this.questOffer.hidingLocationNameText))
            .addText(LocalizableText.T("Find and kill him, and I'll pay you %1$s gold.",
                    __description__("%1$s is the amount of gold reward, e.g. \"265\"."), this.questOffer.rewardGold))
            .addResponse(LocalizableText.T("Not interested."), rejectQuest);

        // When the bandit is already dead, the accept response is replaced by one that leads to
        // the finish option, whose action pays out.
        if (questOffer.didKillBandit)
        {
            dialogOption.addResponse(LocalizableText.T("I already killed him (complete quest)."), finishKey).applyTo(conversation);

            DialogOption.create(finishKey)
                .addText(LocalizableText.T("Wow! Ok. I guess here's your reward then"))
                .addAction(completeQuest)
                .applyTo(conversation);
        }
        else
        {
            dialogOption.addResponse(LocalizableText.T("I'll help you (accept quest)."), acceptQuest).applyTo(conversation);    
        }
    }
}
