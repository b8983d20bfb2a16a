/*
 * Models the single stage of a living-water quest. It sets an expiry from the start time and a day
 * count, and attaches the dialog through which the quest giver checks for and takes the item. It
 * reports the offer's town entity as the stage's target location.
 */
package modules.quests.dynamic.livingwater.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.livingwater.LivingWaterQuestOffer;

public class LivingWaterQuestStage1 extends QuestStage
{
    private static final long serialVersionUID = 276208320481609100L;
    private final LivingWaterQuestOffer questOffer;

    public LivingWaterQuestStage1(
            Quest quest,
            LocalizableText descriptionText,
            long startTime,
            LivingWaterQuestOffer questOffer,
            int days)
    {
        super(descriptionText, startTime);

        this.questOffer = questOffer;
        // Each day adds 72000 to the start time, so 3 days from a startTime of 1000 gives an
        // expiry of 217000.
        expires = startTime + 72000L * days;

        dialogueExtenders.add(new LivingWaterQuestStage1Dialog(
                quest,
                questOffer
        ));
    }

    @Override
    public QuestStage nextStage(GameContextService s)
    {
        // No follow-on stage is built here; the quest is completed by the success action in
        // LivingWaterQuestStage1Dialog instead.
        return null;
    }

    @Override
    public int getTargetLocationEntityId()
    {
        return questOffer.townEntityId;
    }
}
