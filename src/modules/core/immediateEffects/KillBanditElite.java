/*
 * Records that the bandit for a bandit-hunt quest offer has been killed, and tells the player. The
 * offer is looked up by questOfferId among open offers. Failing that, the lookup falls back to the
 * first active quest whose current stage is BanditHuntQuestStage1. A missing or wrongly typed
 * offer, or one whose quest has already started, ends with true and no change. Otherwise
 * didKillBandit is set, two quest notifications are posted and false is returned.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.quests.data.QuestOffer;

import dalrovel.Params;

import java.io.Serializable;

import modules.quests.fixed.bandithunt.BanditHuntQuestOffer;
import modules.quests.fixed.bandithunt.stages.BanditHuntQuestStage1;

public class KillBanditElite implements ImmediateEffectFactory, Serializable
{
    /**
     * Fixed version id for Java serialization; changing it stops earlier serialized instances from
     * being read back.
     */
    private static final long serialVersionUID = 4682127071975597315L;

    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("KillBanditElite", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        NotificationService notificationService = service.notificationService;
        
        // Without a questOfferId the default -1 is used for the match, and the fallback search
        // runs if no open offer has that id.
        int questOfferId = params.getInt("questOfferId", -1);
        QuestOffer questOffer = service.questService.questOffers.stream().filter(x -> x.Id == questOfferId).findFirst().orElse(null);
        if (questOffer == null)
            questOffer = service.questService.questsActive.stream()
                .map(x -> x.currentStage)
                .filter(x -> x instanceof BanditHuntQuestStage1)
                .map(x -> (BanditHuntQuestStage1) x)
                .map(x -> x.questOffer)
                .findFirst()
                .orElse(null);

        // A null offer still reaches the instanceof check below, which fails for null, so it also
        // ends with the wrong-type log and true.
        if (questOffer == null)
            Logger.information("failed to find quest offer " + questOfferId);
        
        if (!(questOffer instanceof BanditHuntQuestOffer))
        {
            Logger.information("Bandit hunt quest offer is wrong type!");
            return true;
        }
        
        BanditHuntQuestOffer banditQuestOffer = (BanditHuntQuestOffer) questOffer;

        // Once the quest has started, the kill no longer changes the offer.
        if (banditQuestOffer.questStarted)
            return true;
        
        banditQuestOffer.didKillBandit = true;
        
        notificationService.addMessage(L("I've killed %1$s.",
                __description__("%1$s is the name of the bandit, e.g. \"Willie Maykit\"."),
                banditQuestOffer.banditNameText),
                NotificationType.Quest);
        
        notificationService.addMessage(L("There may be a reward. I should check nearby towns."),
                NotificationType.Quest);
        
        return false;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }
}
