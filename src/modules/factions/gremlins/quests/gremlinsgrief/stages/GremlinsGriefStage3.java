/*
 * The quest's third stage, retrieving a Decay Orb, adds Mermo's stage-3 dialogue. nextStage builds
 * stage 4 with the same context, quest and offer, a description about the delivered orb and the
 * current world time. The target location stays the fortress id from the shared context.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

public class GremlinsGriefStage3 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    private final GremlinsGriefQuestOffer questOffer;
    private final Quest quest;
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage3(final GremlinsGriefQuestContext context, final Quest quest, GremlinsGriefQuestOffer questOffer, LocalizableText description,
            final long startTimeInTicks) {
        super(description, startTimeInTicks);
        this.context = context;
        this.quest = quest;
        this.questOffer = questOffer;

        // The stage-3 dialogue gets the same quest and context as the one in stage 2.
        dialogueExtenders.add(new GremlinsGriefStage3MermoDialog(quest, context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        final long startTimeInTicks = service.worldTime.getTimeInTicks();
        final LocalizableText description = LocalizableText.T(
                "I retrieved a Decay Orb and delivered it to Mermo, who is working to decipher the dark magic\nwithin. His work will take some time; I must return in a day to learn of his discoveries.\n");
        // The world time stamp is what stage 4 starts from.
        return new GremlinsGriefStage4(context, quest, questOffer, description, startTimeInTicks);
    }

    @Override
    public int getTargetLocationEntityId() {
        // Same target as stage 2: the fortress id held in the context.
        return context.babulFortressEntityId;
    }
}
