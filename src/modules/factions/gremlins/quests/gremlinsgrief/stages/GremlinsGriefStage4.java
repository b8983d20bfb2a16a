/*
 * Quest stage in which the player waits for Mermo to finish studying the Decay Orb. The
 * constructor registers the stage-4 Mermo dialog extension. nextStage builds stage 5, passes on
 * the same context, quest and offer, and stamps the new stage with the current world time.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

/**
 * Stage 4: Return to Mermo to wait for him to finish analyzing the Decay Orb
 */
public class GremlinsGriefStage4 extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;
	private final GremlinsGriefQuestOffer questOffer;
	private final Quest quest;
	private final GremlinsGriefQuestContext context;

	public GremlinsGriefStage4(GremlinsGriefQuestContext context, Quest quest, GremlinsGriefQuestOffer questOffer,
			LocalizableText description, long startTime) {
		super(description, startTime);
		this.context = context;
		this.quest = quest;
		this.questOffer = questOffer;

		// Registered at construction, so each stage-4 instance carries its own Mermo dialog bound
		// to the same quest and context.
		dialogueExtenders.add(new GremlinsGriefStage4MermoDialog(quest, context));
	}

	@Override
	public QuestStage nextStage(GameContextService service) {

		// create the next stage of the quest
		final long startTime = service.worldTime.getTimeInTicks();
		// The tick count read just above becomes stage 5's startTime; the description is a fixed
		// text with embedded line breaks.
		final LocalizableText description = LocalizableText.T(
				"Under Mermo's diligent study, the Decay Orb has revealed a way to combat the King's deadly\n" +
						"aura \u2014 an enchantment for armor. Now, I need to select a piece of unenchanted armor and\n" +
						"return with it to Mermo.\n");

		return new GremlinsGriefStage5(context, quest, questOffer, description, startTime);
	}

	@Override
	public int getTargetLocationEntityId() {
		// Points the player at the fortress entity held in the shared context.
		return context.babulFortressEntityId;
	}

}
