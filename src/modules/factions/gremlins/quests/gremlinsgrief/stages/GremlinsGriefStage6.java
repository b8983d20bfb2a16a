/*
 * Quest stage after the armor enchantment, in which the player speaks to Mermo again before facing
 * the Gremlin King. The constructor attaches the stage-6 Mermo dialog. nextStage builds stage 7,
 * using the current world time as its start and passing on the same context, quest and offer.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

/**
 * Stage 6: Speak to Mermo again after he has enchanted the armor
 */
public class GremlinsGriefStage6 extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;
	private final GremlinsGriefQuestOffer questOffer;
	private final Quest quest;
	private final GremlinsGriefQuestContext context;

	public GremlinsGriefStage6(GremlinsGriefQuestContext context, Quest quest, GremlinsGriefQuestOffer questOffer,
			LocalizableText description, long startTime) {
		super(description, startTime);
		this.context = context;
		this.quest = quest;
		this.questOffer = questOffer;

		// Registered the same way as the earlier stages' dialogs, here binding the stage-6
		// extension to the same quest and context.
		dialogueExtenders.add(new GremlinsGriefStage6MermoDialog(quest, context));
	}

	@Override
	public QuestStage nextStage(GameContextService service) {

		// create the next stage of the quest
		final long startTime = service.worldTime.getTimeInTicks();
		// Fixed description with embedded line breaks; unlike stage 5's, it takes no item name.
		final LocalizableText description = LocalizableText.T(
				"Having obtained the Enchantment of Awakening from Mermo, I stand ready to face the Gremlin\n" +
						"King himself. It's time to confront the source of this malevolent power and put an end to\n" +
						"his reign.\n");

		return new GremlinsGriefStage7(context, quest, questOffer, description, startTime);
	}

	@Override
	public int getTargetLocationEntityId() {
		// Same fortress target as stages 4 and 5.
		return context.babulFortressEntityId;
	}

}
