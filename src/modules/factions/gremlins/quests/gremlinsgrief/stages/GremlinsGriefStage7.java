/*
 * Quest stage whose map target is the King's fortress and whose Mermo conversation comes from
 * GremlinsGriefStage7MermoDialog, registered in the constructor. nextStage builds Stage 8 with a
 * new description and the current world time, passing the same context, quest and offer forward so
 * both stages share one context.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

public class GremlinsGriefStage7 extends QuestStage {
    private static final long serialVersionUID = -1187139648681495084L;

    private final GremlinsGriefQuestOffer questOffer;
    private final Quest quest;
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage7(GremlinsGriefQuestContext context, Quest quest, GremlinsGriefQuestOffer questOffer, LocalizableText description, long startTime) {
        // The description and start time go to the base stage before the dialog extender is added.
        super(description, startTime);
        this.context = context;
        this.quest = quest;
        this.questOffer = questOffer;

        // Register dialogue extenders for Stage 7
        dialogueExtenders.add(new GremlinsGriefStage7MermoDialog(quest, context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // The time is read when the transition is built, so Stage 8's start time is the moment of
        // the transition, not Stage 7's start.
        long startTime = service.worldTime.getTimeInTicks();
        LocalizableText description = LocalizableText.T(
            "After confronting and defeating the formidable Gremlin King, a new and unexpected enemy\n" +
            "emerged — the insidious demon Duudahl, who had been lurking within the King. In a brutal\n" +
            "battle, I triumphed over Duudahl as well. Now, his Orb of Controlling lies on the ground\n" +
            "before me. I need to interact with this object to fully understand and finally conclude\n" +
            "this chapter of my quest.\n"
        );
        // The same three objects are passed on unchanged, so Stage 8 reads the same entity ids as
        // this stage.
        return new GremlinsGriefStage8(context, quest, questOffer, description, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        // Stage 8 returns the same id, so the target does not move when the stage changes.
        return context.kingFortressEntityId; // Target the King's fortress for this stage
    }
}
