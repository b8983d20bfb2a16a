/*
 * Builds a Tangled Web quest offer for a town and dungeon chosen by the caller, with the same
 * context setup as the overworld builder, but it needs only a governor and never sets the guard
 * captain id. On success it queues the letter-placing event on the dungeon, saves the context
 * under the quest key, adds the offer to the quest service, marks the town and governor, and
 * returns the offer.
 */
package modules.quests.fixed.tangledweb;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.SimpleItemStack;
import dot.data.mapgen.MapgenEventBank;
import dot.data.overworld.OverworldLocation;
import dot.mapgen3.events.MapgenEvent;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.quests.data.QuestOffer;
import dot.services.data.GlobalDataService;
import dot.services.npcslot.NpcSlot;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.tangledweb.stages.TangledWebQuestOffer;

public class TangledWebQuestDefinition {

	public QuestOffer create(GameContextService context, OverworldLocation town, OverworldLocation dungeon) {
		GlobalDataService globalDataService = context.globalDataService;
		QuestService questService = context.questService;

		NpcSlot npc = town.npcReferences.stream().filter(x -> x.npcType == NpcType.Governor).findFirst().orElse(null);
		// Without a governor it returns null before touching the dungeon, global data or offers,
		// so a null result means nothing was changed.
		if (npc == null) {
			Logger.information("Unable to create Tangled Web quest, no npc found");
			return null;
		}

		String fullName = npc.getFullName();
		LocalizableText fullNameText = npc.getFullNameText();

		MapgenEvent placeLetter = MapgenEventBank.instance.get("tangled_web_place_letter");
		dungeon.mapgenEvents.add(placeLetter);

		// In this path startNpcGuardCaptainId keeps its default value of 0.
		TangledWebContext questContext = new TangledWebContext();
		questContext.startNpcId = npc.entityId;
		questContext.startNpcName = fullName;
		questContext.startNpcNameText = fullNameText;
		questContext.startLocationEntityId = town.owner.Id;
		questContext.startLocationZoneId = town.starterFloorZoneId;
		questContext.startLocationName = town.name;
		questContext.startLocationNameText = town.nameText;
		questContext.dungeonLocationName = dungeon.name;
		questContext.dungeonLocationNameText = dungeon.nameText;
		questContext.dungeonEntityId = dungeon.owner.Id;
		questContext.days = Utils.randInt(20, 25);
		questContext.rewardGold = Utils.questRandInt(120, 230);

		questContext.rewardWisdom = 80;
		// With wisdom fixed at 80, reputation is 80 / 7.0 = 11.43, which rounds to 11.
		questContext.rewardReputation = (int) Math.round(questContext.rewardWisdom / 7.0);
		questContext.rewardItems.add(new SimpleItemStack("gold", questContext.rewardGold));
		globalDataService.setData(TangledWebContext.QUEST_KEY, questContext);
		
		TangledWebQuestOffer offer = new TangledWebQuestOffer(questContext);
		questService.questOffers.add(offer);

		town.questCount++;
		npc.hasQuest = true;
		return offer;

	}
}
