/*
 * Builds the collector quest offer for a town. It takes the town's first Collector NPC and fills a
 * new TheCollectorQuestContext with fixed wisdom and reputation rewards, a random gold reward, and
 * the names and ids of the town, dungeon and NPC. From that it creates the offer, attaches the
 * offer dialog and registers it. If the town has no Collector NPC, it logs and returns null, and
 * nothing is registered or counted.
 */
package modules.quests.fixed.thecollector;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.SimpleItemStack;
import dot.data.overworld.OverworldLocation;
import dot.quests.data.NpcType;
import dot.quests.data.QuestOffer;

import dalrovel.Utils;

import modules.quests.fixed.thecollector.content.TheCollectorDialogExtenders;

public class TheCollectorCreateQuestOffer {

	public QuestOffer create(GameContextService context, OverworldLocation town, OverworldLocation dungeon) {

		var npc = town
				.npcReferences
				.stream()
				.filter(x -> x.npcType == NpcType.Collector)
				.findFirst()
				.orElse(null);

		if (npc == null) {

			Logger.information("Unable to create collector quest, no npc found");
			return null;
		}

		var questContext = new TheCollectorQuestContext();

		// Rewards
		questContext.wisdomReward = 120;
		questContext.reputationReward = 12;

		// Reward 120 to 230 gold
		int coins = Utils.questRandInt(120, 230);
		questContext.rewardItems.add(new SimpleItemStack("gold", coins));

		questContext.locationDungeonName = dungeon.getName();
		questContext.locationDungeonNameText = dungeon.getNameText();
		questContext.locationDungeonEntityId = dungeon.owner.Id;

		questContext.locationStartName = town.getName();
		questContext.locationStartNameText = town.getNameText();

		questContext.startLocationEntityId = town.owner.Id;
		questContext.locationStartZoneId = town.starterFloorZoneId;

		questContext.questStartNpcName = npc.getFullName();
		questContext.questStartNpcNameText = npc.getFullNameText();
		questContext.questStartNpcId = npc.entityId;

		// The context must be filled first, because the offer constructor reads its ids and builds
		// its description from it. The context then links back to the offer and copies its key.
		var questOffer = new TheCollectorQuestOffer("the_collector", questContext);
		questContext.questOffer = questOffer;
		questContext.questKey = questOffer.questKey;

		var questOfferDialog = TheCollectorDialogExtenders.questOffer(questContext);

		questOffer.dialogueExtenders.add(questOfferDialog);
		// Registering the offer, incrementing the town's quest count and flagging the NPC happen
		// only on this success path.
		context.questService.questOffers.add(questOffer);
		town.questCount++;

		npc.hasQuest = true;

		return questOffer;
	}
}
