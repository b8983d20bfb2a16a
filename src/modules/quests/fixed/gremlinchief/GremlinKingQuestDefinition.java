/*
 * Builds the gremlin chief quest offer for a given town and dungeon. It picks a quest-giver NPC in
 * the town and fills the offer with the dungeon and town owner ids and a fixed hiding-location
 * name. It then attaches the offer's dialogue, registers the offer with the quest service, and
 * marks the NPC as having a quest.
 */
package modules.quests.fixed.gremlinchief;

import dot.GameContextService;
import dot.Logger;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.quests.QuestBuilderUtil;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

public class GremlinKingQuestDefinition
{
	public QuestOffer create(
			GameContextService service,
			OverworldLocation dungeon,
			OverworldLocation town)
	{
		var npc = QuestBuilderUtil.selectNpcPreferAdventurer(town);

		// The method returns before touching any counters, so a town without a suitable NPC leaves
		// the dungeon and town quest counts unchanged.
		if (npc == null)
		{
			Logger.information("Unable to create gremlin quest quest, no npc found");
			return null;
		}

		dungeon.questCount++;

		var offer = new GremlinKingQuestOffer(
				service,
				dungeon.owner.Id,
				town.owner.Id,
				"gremlin_king",
				town.starterFloorZoneId,
				town.nameText,
				npc.entityId,
				npc.getFullNameText());

		var title = JavaScanner.M("Babul Burrow");
		offer.hidingLocationName = title;
		offer.hidingLocationNameText = LocalizableText.T(title);

		offer.dialogueExtenders.add(new GremlinKingQuestOfferDialogue(offer, npc.entityId));
		service.questService.questOffers.add(offer);

		town.questCount++;
		npc.hasQuest = true;

		return offer;
	}
}
