/*
 * Watches for the bandit's death while the bandit hunt is in stage 1 and then updates shared
 * state. subscribe registers an anonymous EntityDiedEvent consumer on the event bus unless the
 * bandit is already dead. The consumer removes itself once the quest's current stage is no longer
 * this stage, or after the bandit's entity dies. track sets the offer's didKillBandit flag, which
 * the dialog and the stage's target location read. It then posts a quest notification and rebuilds
 * the stage description with a report-back line.
 */
package modules.quests.fixed.bandithunt.stages;

import dot.GameContextService;
import dot.events.EntityDiedEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;
import dot.quests.data.Quest;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.io.Serializable;

import modules.quests.fixed.bandithunt.BanditHuntQuestOffer;

public class BanditHuntQuestStage1KillTracking implements ISubscribes, Serializable
{
    private static final long serialVersionUID = 6451931312171583240L;

    private final BanditHuntQuestStage1 stage1;

    private final BanditHuntQuestOffer questOffer;

    private final Quest quest;

    public BanditHuntQuestStage1KillTracking(BanditHuntQuestOffer questOffer, Quest quest, BanditHuntQuestStage1 stage)
    {
        this.stage1 = stage;
        this.questOffer = questOffer;
        this.quest = quest;
    }

    @Override
    public void subscribe()
    {
        // With the bandit already dead no listener is registered, so a later subscribe call cannot
        // set up a consumer that would run track again.
        if (this.questOffer.didKillBandit)
        {
            return;
        }

        // Inside the anonymous class, this refers to the consumer, so the outer tracker is
        // captured as parent.
        var parent = this;
        EventBus.subscribe(EntityDiedEvent.class, new IConsumes<EntityDiedEvent>()
        {
            @Override
            public void consumeEvent(EntityDiedEvent event)
            {
                // Stop listening once the quest has moved past this stage
                if (parent.quest.currentStage != parent.stage1)
                {
                    EventBus.unsubscribe(EntityDiedEvent.class, this);
                    return;
                }

                // Deaths of any other entity are ignored and the listener stays registered.
                if (event.entity.Id != parent.questOffer.banditEntityId)
                {
                    return;
                }

                parent.track();
                // Unsubscribing right after track means one kill is handled once.
                EventBus.unsubscribe(EntityDiedEvent.class, this);
            }
        });
    }

    /**
     * This relies on GameContextService.serviceLocator being set, and it can also be called
     * directly, without an event.
     */
    public void track()
    {
        GameContextService service = GameContextService.serviceLocator;
        NotificationService notificationService = service.notificationService;

        this.questOffer.didKillBandit = true;

        notificationService.addMessage(
                GameContextService.L("I've killed %1$s. I should report back.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the bandit, e.g. \"Willie Maykit\"."), this.questOffer.banditNameText),
                NotificationType.Quest
        );

        var extraText = LocalizableText.T(
                "I've killed %1$s and should report back to %2$s.",
                GameContextService.LocalizationDescription.__description__(
                        """
                        %1$s is the name of the bandit, e.g. "Willie Maykit".

                        %2$s is the name of the quest giver NPC.
                        """),
                this.questOffer.banditNameText,
                this.questOffer.npcNameText
        );

        // The text is built from basicDescription rather than the current description, so running
        // track twice does not add the line twice. The plain string and the localizable text are
        // both updated, so they stay in step.
        this.stage1.description = this.stage1.basicDescription + "[p]" + extraText.rootText();
        this.stage1.descriptionText = LocalizableText.Tc(
                this.stage1.basicDescriptionText,
                "[p]",
                extraText
        );
    }
}
