/*
 * The quest's second stage adds Mermo's stage-2 dialogue, whose agreement branch advances the
 * quest. nextStage builds stage 3 with the same context, quest and offer, a new description and
 * the current world time. The stage's target location is the fortress id held in the shared
 * context.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

public class GremlinsGriefStage2 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    private final GremlinsGriefQuestOffer questOffer;
    private final Quest quest;
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage2(final GremlinsGriefQuestContext context, final Quest quest, GremlinsGriefQuestOffer questOffer, LocalizableText description,
            final long startTimeInTicks) {
        super(description, startTimeInTicks);
        this.context = context;
        this.quest = quest;
        this.questOffer = questOffer;

        // The dialogue gets the quest so its accept action can call questService.nextStage, which
        // reaches this stage's nextStage.
        dialogueExtenders.add(new GremlinsGriefStage2MermoDialog(quest,context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // Each stage records the world time at which it is created.
        final long startTimeInTicks = service.worldTime.getTimeInTicks();
        final LocalizableText description = LocalizableText.T(
                "Having met the mysterious Mermo, I've agreed to aid him in his fight against the devastating\ndecay afflicting his kin. My new task is a challenging one: to retrieve a Decay Orb from one\nof the heavily-guarded fortresses of the Gremlin King's generals.\n");
        return new GremlinsGriefStage3(context, quest, questOffer, description, startTimeInTicks);
    }

    @Override
    public int getTargetLocationEntityId() {
        // The stage points at the fortress id stored in the shared context rather than a fixed id.
        return context.babulFortressEntityId;
    }
}
