/*
 * Quest stage in which Mermo enchants a piece of armor the player chooses. The constructor
 * attaches the stage-5 Mermo dialog, whose enchanting callback stores the chosen item's name in
 * the shared context. nextStage puts that name into stage 6's description and passes on the same
 * context, quest and offer.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

/**
 * Stage 5: Bring a piece of unenchanted armor to Mermo to have it enchanted
 */
public class GremlinsGriefStage5 extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;
	private final GremlinsGriefQuestOffer questOffer;
	private final Quest quest;
	private final GremlinsGriefQuestContext context;

	public GremlinsGriefStage5(GremlinsGriefQuestContext context, Quest quest, GremlinsGriefQuestOffer questOffer,
			LocalizableText description, long startTime) {
		super(description, startTime);
		this.context = context;
		this.quest = quest;
		this.questOffer = questOffer;

		dialogueExtenders.add(new GremlinsGriefStage5MermoDialog(quest, context));
	}

	@Override
	public QuestStage nextStage(GameContextService service) {

		LocalizableText itemName = context.enchantedItemNameText;
		// Falls back to a generic word when no item name has been recorded, so the description
		// then reads "Mermo enchanted my armor with ...".
		if (itemName == null) {
			itemName = LocalizableText.T("armor");
		}

		// create the next stage of the quest
		final long startTime = service.worldTime.getTimeInTicks();
		final LocalizableText description = LocalizableText.T(
				"Mermo enchanted my %1$s with an enchantment of Awakening. I should speak to him again.\n", itemName);

		return new GremlinsGriefStage6(context, quest, questOffer, description, startTime);
	}

	@Override
	public int getTargetLocationEntityId() {
		// Same fortress target as stage 4.
		return context.babulFortressEntityId;
	}

}
