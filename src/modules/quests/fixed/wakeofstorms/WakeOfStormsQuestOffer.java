/*
 * Quest offer for Wake of Storms, built from the stored context: the offer is placed at the town
 * with Eldrin as its NPC and carries Eldrin's offer dialog. createQuest fetches the context from
 * global data again rather than holding it, builds the Quest at stage 1 and links quest and
 * context both ways.
 */
package modules.quests.fixed.wakeofstorms;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.wakeofstorms.dialog.WakeOfStormsEldrinQuestOfferDialog;
import modules.quests.fixed.wakeofstorms.stages.WakeOfStormsStage1;

public class WakeOfStormsQuestOffer extends QuestOffer {

    private static final long serialVersionUID = 1L;

    public WakeOfStormsQuestOffer(WakeOfStormsQuestContext context) {
        super(
                WakeOfStormsQuestContext.QUEST_KEY,
                context.townZoneId,
                context.townEntityId,
                context.townNameText,
                context.eldrinEntityId,
                false);

        this.title = WakeOfStormsQuestContext.QUEST_NAME;
        this.titleText = LocalizableText.T(WakeOfStormsQuestContext.QUEST_NAME);
        LocalizableText descriptionText = WakeOfStormsQuestLog.offerDescription(context);
        // Keeps both the plain root text and the LocalizableText for the description.
        this.description = descriptionText.rootText();
        this.descriptionText = descriptionText;

        // The dialog receives the offer itself.
        this.dialogueExtenders.add(new WakeOfStormsEldrinQuestOfferDialog(this));
    }

    @Override
    public Quest createQuest(GameContextService service) {

        // Reads the context from global data, so the builder must have stored it under QUEST_KEY
        // before this is called.
        WakeOfStormsQuestContext context = WakeOfStormsQuestActions.getQuestContext();

        LocalizableText description = WakeOfStormsQuestLog.startQuestLog(context);
        long startTime = service.worldTime.getTimeInTicks();

        Quest quest = new Quest(
                WakeOfStormsQuestContext.QUEST_KEY,
                this.npcEntityId,
                this.startingZoneId,
                this.startLocationEntityId,
                this.startingLocationNameText);

        quest.questContext = context;
        quest.currentStage = new WakeOfStormsStage1(description, startTime);
        quest.title = WakeOfStormsQuestContext.QUEST_NAME;
        quest.titleText = LocalizableText.T(WakeOfStormsQuestContext.QUEST_NAME);
        quest.showCompleted = true;
        quest.questContext = context;

        // Back-link so the context can reach its running Quest.
        context.quest = quest;

        return quest;
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService service) {
        return null;
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService service) {
        return null;
    }
}
