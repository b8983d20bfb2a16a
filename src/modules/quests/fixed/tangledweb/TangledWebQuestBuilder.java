/*
 * Overworld generation step that places the Tangled Web quest. It filters marauder dungeons and
 * eligible towns, picks a random dungeon, takes the valid town closest to it, and requires that
 * town to have both a guard captain and a governor. It then queues the letter-placing map event on
 * the dungeon, fills a new quest context, saves it under the quest key, registers a quest offer,
 * and marks the town and governor as holding a quest. Every failed requirement logs a warning and
 * returns before any of these changes are made.
 */
package modules.quests.fixed.tangledweb;

import dot.Logger;
import dot.data.items.SimpleItemStack;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.mapgen.MapgenEventBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.mapgen3.events.MapgenEvent;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.services.data.GlobalDataService;
import dot.services.npcslot.NpcSlot;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.quests.fixed.tangledweb.stages.TangledWebQuestOffer;

public class TangledWebQuestBuilder extends CreateOverworldStep {

	private static final long serialVersionUID = 9039850641410443068L;

	@Override
	public String getKey() {
		return "add_tangled_web_quests";
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("quests");
	}

	@Override
	public void execute(CreateOverworldContext context) {
		GlobalDataService globalDataService = context.service.globalDataService;
		QuestService questService = context.service.questService;

		List<OverworldLocation> validSettlements = getValidSettlements(context);

		if (validSettlements.isEmpty()) {
			Logger.warning("Failed to select settlement for quest: A Tangled Web");
			return;
		}

		List<OverworldLocation> validDungeons = getValidDungeons(context);

		if (validDungeons.isEmpty()) {
			Logger.warning("Failed to select a dungeon for quest: A Tangled Web");
			return;
		}

		OverworldLocation dungeon = Utils.randomItem(validDungeons);
		// The town is chosen by distance to the randomly picked dungeon, not at random, so the
		// quest giver is the eligible settlement nearest the letter.
		WorldMapUtil.GetClosestResult2<OverworldLocation> result = WorldMapUtil.getClosest2(dungeon.getPosition(), validSettlements);
		OverworldLocation town = result.bestPlacement;
		System.out.println("A Tangled Web quest added to " + town.name);

		// The settlement filter already required both a guard captain and a governor, so these
		// checks act only as a fallback.
		NpcSlot npcGuard = town.npcReferences.stream().filter(x -> x.npcType == NpcType.GuardCaptain).findFirst()
				.orElse(null);
		if (npcGuard == null) {
			Logger.warning("Unable to create Tangled Web quest, no town guard found");
			return;
		}

		NpcSlot npc = town.npcReferences.stream().filter(x -> x.npcType == NpcType.Governor).findFirst().orElse(null);
		if (npc == null) {
			Logger.warning("Unable to create Tangled Web quest, no npc found");
			return;
		}

		String fullName = npc.getFullName();
		LocalizableText fullNameText = npc.getFullNameText();

		MapgenEvent placeLetter = MapgenEventBank.instance.get("tangled_web_place_letter");
		dungeon.mapgenEvents.add(placeLetter);

		TangledWebContext questContext = new TangledWebContext();
		questContext.startNpcId = npc.entityId;
		questContext.startNpcGuardCaptainId = npcGuard.entityId;
		questContext.startNpcName = fullName;
		questContext.startNpcNameText = fullNameText;
		questContext.startLocationEntityId = town.owner.Id;
		questContext.startLocationZoneId = town.starterFloorZoneId;
		questContext.startLocationName = town.name;
		questContext.startLocationNameText = town.nameText;
		questContext.dungeonLocationName = dungeon.name;
		questContext.dungeonLocationNameText = dungeon.nameText;
		questContext.dungeonEntityId = dungeon.owner.Id;
		// The deadline in days is drawn with bounds 20 and 25, and the gold reward comes from the
		// quest random range with bounds 120 and 230.
		questContext.days = Utils.randInt(20, 25);
		questContext.rewardGold = Utils.questRandInt(120, 230);

		questContext.rewardWisdom = 80;
		// Reputation is wisdom divided by 7 and rounded: 80 / 7.0 = 11.43, which becomes 11.
		questContext.rewardReputation =  (int) Math.round(questContext.rewardWisdom / 7.0);
		questContext.rewardItems.add(new SimpleItemStack("gold", questContext.rewardGold));
		// Saved before the offer is built, so later TangledWebContext.load calls find this
		// context.
		globalDataService.setData(TangledWebContext.QUEST_KEY, questContext);

		TangledWebQuestOffer offer = new TangledWebQuestOffer(questContext);
		questService.questOffers.add(offer);

		town.questCount++;
		npc.hasQuest = true;

	}

	/**
	 * Keeps marauder dungeons that hold at most one quest so far.
	 */
	private List<OverworldLocation> getValidDungeons(CreateOverworldContext context) {
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
		byte[][] regionTerritory = context.regionTerritory;

		ArrayList<String> validDungeonTypes = new ArrayList<String>();
		validDungeonTypes.add("blackwood_marauders_standard");

		return overworldLocations.stream().filter(x -> x.dungeon != null)
				.filter(x -> validDungeonTypes.contains(x.dungeon.key))
				.filter(x -> x.questCount <= 1)
				.collect(Collectors.toList());

	}

	private List<OverworldLocation> getValidSettlements(CreateOverworldContext context) {
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
		byte[][] regionTerritory = context.regionTerritory;
		// Keeps city settlements whose map cell has the value 1 in the region territory grid and
		// whose dungeon key starts with city_ or town_. It excludes the one named nerton, in any
		// letter case, and requires both a governor and a guard captain among the NPCs. The first
		// filter is needed because the key check reads x.dungeon.
		return overworldLocations.stream().filter(x -> x.dungeon != null)
				.filter(x -> x.type == OverworldLocationType.CitySettlement).filter(x -> {
					MapPosition position = x.getPosition();
					return regionTerritory[position.x][position.y] == 1;
				}).filter(x -> x.dungeon.key.startsWith("city_") || x.dungeon.key.startsWith("town_"))
				.filter(x -> !StringUtils.isEqual(x.name.toLowerCase(), "nerton"))
				.filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Governor))
				.filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.GuardCaptain))

				.collect(Collectors.toList());
	}
}
