/*
 * Installs the Blooming Dread quest as one step of overworld generation. It first checks global
 * data for a quest context and stops if one already exists, so the quest is never added twice.
 * Otherwise it picks a qualifying town and a quest-giving NPC there, builds the context, stores it
 * under the quest key and registers an offer built from it. It then places a seed location near
 * the town, links the nearest village with the keepers dungeon and one of its druid NPCs, and
 * places an escape location beside the town, writing each resulting id into the same context. A
 * failed placement only logs a hidden warning and leaves its context fields at their defaults.
 */
package modules.quests.fixed.bloomingdread;

import dot.GameContextService;
import dot.Logger;
import dot.data.OverworldData;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.services.data.GlobalDataService;
import dot.services.npcslot.NpcSlot;
import dot.services.npcslot.NpcSlotRequestedAction;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import modules.quests.fixed.bloomingdread.locationplacements.BloomingDreadNyrisSeedLocationPlacement;

public class BloomingDreadQuestBuilder extends CreateOverworldStep {

	private static final long serialVersionUID = 3691818486913842619L;

	@Override
	public String getKey() {
		return "add_blooming_dread_quest";
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("quests");
	}

	@Override
	public void execute(CreateOverworldContext context) {
		GameContextService service = context.service;
		execute(service, context, context.map, context.isRoad);
	}

	/**
	 * isRoad is read as isRoad[x][y] with the same coordinates as overworldMap.
	 */
	public void execute(GameContextService service, CreateOverworldContext overworldContext, TileMap overworldMap, boolean[][] isRoad) {
	
		QuestService questService = service.questService;
		GlobalDataService globalDataService = service.globalDataService;
		// A stored context under QUEST_KEY means an earlier run already added the quest, so this
		// returns before touching any state.
		BloomingDreadQuestContext preExistingContext = globalDataService.getData(BloomingDreadQuestContext.QUEST_KEY, BloomingDreadQuestContext.class);
		if (preExistingContext != null) {
			Logger.warning("Blooming Dread quest already exists.");
			return;
		}
		
		ArrayList<OverworldLocation> overworldLocations = service.overworldData.overworldLocations;	
		// A null town stops the step before any data, offer or NPC is changed.
		OverworldLocation town = selectTown(overworldLocations);	
		if (town == null) {
			Logger.warning("Failed to add Blooming Dread quest offer. Could not find a town.");
			return;
		}
		
		// selectTown only keeps towns with a living, idle potion, apothecary, botany or adventurer
		// NPC, and selectNpc accepts all of those, so this search finds at least that NPC for such
		// a town.
		NpcSlot npc = selectNpc(town.npcReferences);
		if (npc == null) {
			Logger.warning("Unable to create Blooming Dread quest, no npc found");
			return;
		}
		
		System.out.println("Blooming Dread added to " + town.name);
		
		// The offer is built only from the town and start-NPC fields, so it can be created before
		// the placement steps fill in the location ids.
		BloomingDreadQuestContext questContext = makeContext(town, npc);
		BloomingDreadQuestOffer offer = new BloomingDreadQuestOffer(questContext);
				
		globalDataService.setData(BloomingDreadQuestContext.QUEST_KEY, questContext);
		
		questService.questOffers.add(offer);
		// Counts the new offer against the town, alongside flagging the NPC below.
		town.questCount++;
		
		npc.hasQuest = true;
		
		// These run after the offer is registered, so a failed placement leaves a live offer whose
		// matching location or NPC id stays 0.
		placeNyrisSeed(questContext, overworldContext, overworldMap, isRoad);
		setupLeafbornVillage(questContext, overworldMap, isRoad, town);
		setUpEscapeTile(questContext, overworldContext, overworldMap, isRoad, town);
	}		
		
	/**
	 * Filters settlements to named city settlements with one of three listed dungeon keys,
	 * excluding "nerton" in any letter case, then picks one at random from the best tier.
	 */
	private OverworldLocation selectTown(ArrayList<OverworldLocation> overworldLocations) {
				
		ArrayList<String> validDungeons = Utils.arrayListOf(
			"city_greenhaven_dungeon",
			"town_greenhaven_dungeon",
			"hamlet_greenhaven_dungeon"
		);
		
		List<OverworldLocation> baseList = overworldLocations
			.stream() 
			.filter(x -> x.dungeon != null)
			.filter(x -> x.name != null)
			// view only cities and towns
			.filter(x -> x.type == OverworldLocationType.CitySettlement)
			// exclude nerton
			.filter(x -> !x.name.equalsIgnoreCase("nerton"))
			// view only greenhaven settlement dungeons
			.filter(x -> validDungeons.contains(x.dungeon.key))		
			.collect(Collectors.toList());
			
		
		// First tier: towns with at least one NPC that is not dead, has no requested action and is
		// a potion, apothecary or botany NPC.
		List<OverworldLocation> validTowns = baseList
			.stream().filter(x -> x.npcReferences
				.stream()	.filter(y -> !y.isDead)
							.filter(y -> y.requestedAction == NpcSlotRequestedAction.None)
							.anyMatch(y -> y.npcType == NpcType.Potion 
							|| 	y.npcType == NpcType.Apothecary
							||	y.npcType == NpcType.Botany)	
			)
			.collect(Collectors.toList());
		
		// The adventurer tier is used only when no town has an herb-related NPC, so a town with
		// just an adventurer is never chosen while such a town exists.
		if (validTowns.isEmpty()) {
			// potion shop is not present, but adventurer might be
			validTowns = baseList.stream()
				.filter(x -> x.npcReferences.stream()
						.filter(y -> !y.isDead)
						.filter(y -> y.requestedAction == NpcSlotRequestedAction.None)
						.anyMatch(y -> y.npcType == NpcType.Adventurer))
				.collect(Collectors.toList());			
		}
		
		OverworldLocation town = Utils.randomItem(validTowns);
		
		return town;
	}

	/**
	 * Returns the first match in list order from three tiers: herb-related NPC, then adventurer,
	 * then any NPC whose type is in the Shop category. Unlike selectTown, a null requested action
	 * also counts as idle here.
	 */
	public static NpcSlot selectNpc(ArrayList<NpcSlot> npcReferences) {
		
		List<NpcSlot> baseList = npcReferences.stream()
			.filter(x -> !x.isDead)		
			.filter(x -> x.requestedAction == NpcSlotRequestedAction.None
					|| x.requestedAction == null)
			.collect(Collectors.toList());
		
		NpcSlot npc = baseList.stream()
			.filter(x -> x.npcType == NpcType.Botany 
			|| x.npcType == NpcType.Apothecary
			|| x.npcType == NpcType.Potion).findFirst().orElse(null);
		if (npc == null) {
			npc = baseList.stream()
				.filter(x -> x.npcType == NpcType.Adventurer).findFirst().orElse(null);
		}
		if (npc == null) {			
			npc = baseList.stream()
				.filter(x -> x.npcType != null 
					&& x.npcType.type == NpcType.NpcCategory.Shop).findFirst().orElse(null);
		}
		
		return npc;
	}

	/**
	 * Copies the town and start-NPC identity into a new context and fixes the rewards; town.owner
	 * must be non-null.
	 */
	public static BloomingDreadQuestContext makeContext(OverworldLocation town, NpcSlot npc) {
		
		BloomingDreadQuestContext questContext = new BloomingDreadQuestContext();
				
		questContext.townZoneId = town.starterFloorZoneId;
		questContext.townEntityId = town.owner.Id;
		questContext.townName = town.name;
		questContext.townNameText = town.nameText;
		
		questContext.startEntityId = npc.entityId;
		questContext.startEntityShortName = npc.name;
		questContext.startEntityShortNameText = npc.nameText;
		questContext.startEntityFullName = npc.getFullName();
		questContext.startEntityFullNameText = npc.getFullNameText();
		
		questContext.rewardWisdom = 100;
		// Reputation is derived from wisdom: 100 / 14.0 = 7.14, which rounds to 7.
		questContext.rewardReputation = (int) Math.round(questContext.rewardWisdom / 14.0);
		
		return questContext;
	}
	
	/**
	 * Looks the town up again by the stored entity id; if that fails, locationForestEntityId stays
	 * 0.
	 */
	public void placeNyrisSeed(BloomingDreadQuestContext questContext, CreateOverworldContext overworldContext, TileMap overworldMap, boolean[][] isRoad) {
		
		GameContextService service = GameContextService.serviceLocator;
		OverworldData overworldData = service.overworldData;
		
		int townEntityId = questContext.townEntityId;
		OverworldLocation town = overworldData.getOverworldLocation(townEntityId);
		if (town == null) {
			Logger.hiddenWarning("Failed to find town entity with id " + townEntityId);
			return;
		}
				
		setupNyrisSeed(questContext, overworldContext, overworldMap, isRoad, town);				
	}

	/**
	 * Picks the keepers_village_dungeon location with the smallest lineDistanceTo from the town;
	 * equal distances keep list order because sorting an ordered stream is stable.
	 */
	private void setupLeafbornVillage(BloomingDreadQuestContext context, TileMap overworldMap, boolean[][] isRoad, OverworldLocation town) {
		
		GameContextService service = GameContextService.serviceLocator;
		OverworldData overworldData = service.overworldData;
		MapPosition mapPosition = town.getPosition();
		
		OverworldLocation leafbornVillage = overworldData.overworldLocations		
			.stream()
			.filter(x -> x.dungeon != null)
			.filter(x -> StringUtils.isEqual(x.dungeon.key, "keepers_village_dungeon"))
			.sorted(Comparator.comparingInt(x -> x.getPosition().lineDistanceTo(mapPosition)))
			.findFirst().orElse(null);
		
		if (leafbornVillage == null) {
			Logger.hiddenWarning("Failed to find leafborn village required for Blooming Dread quest.");
			return;
		}
		
		// The village fields are written before the NPC search, so a village without a druid NPC
		// still leaves these set while the leafborn NPC fields stay null.
		context.locationLeafbornEntityId = leafbornVillage.owner.Id;
		context.locationLeafbornName = leafbornVillage.getName();
		context.locationLeafbornNameText = leafbornVillage.nameText;
		
		NpcSlot npc = selectLeafBornNpc(leafbornVillage);
		if (npc == null) {
			Logger.hiddenWarning("Failed to find leafborn npc required for Blooming Dread quest.");
			return;
		}
		context.leafbornEntityId = npc.entityId;
		context.leafbornEntityFullName = npc.getFullName();
		context.leafbornEntityFullNameText = npc.getFullNameText();
		context.leafbornEntityShortName = npc.name;
		context.leafbornEntityShortNameText = npc.nameText;
		npc.hasQuest = true;
	}

	/**
	 * Creates a new overworld location on the best tile near the town and attaches the seed
	 * placement to it.
	 */
	private void setupNyrisSeed(BloomingDreadQuestContext context, CreateOverworldContext overworldContext, TileMap overworldMap, boolean[][] isRoad, OverworldLocation town) {
				
		GameContextService service = GameContextService.serviceLocator;
		OverworldData overworldData = service.overworldData;				
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		
		MapPosition mapPosition = town.getPosition();
		
		// Range 8 with minRange 1 scans a 17 by 17 window and skips the town tile and its four
		// direct neighbours, whose offset sum is 1 or less.
		int searchRange = 8;
		int minRange = 1;
		
		MapPosition selected = selectOverworldTile(overworldMap, isRoad, mapPosition, searchRange, minRange);
		if (selected == null) {
			Logger.hiddenWarning("Failed to find a suitable tile to place Nyris seed.");
			return;
		}
		
		Entity location = WorldMapUtil.createOverworldLocationDuringMapGen(overworldContext, selected);		
		context.locationForestEntityId = location.Id;
		
		OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;
		overworldLocation.simplePlacements.add(new BloomingDreadNyrisSeedLocationPlacement());
		
		// The new location is created during map generation, so its faction influence is cleared
		// right after creation.
		factionInfluenceService.clearInfluence(location, true);		
	}
	
	private void setUpEscapeTile(BloomingDreadQuestContext context, CreateOverworldContext overworldContext, TileMap overworldMap, boolean[][] isRoad, OverworldLocation town) {
		
		MapPosition mapPosition = town.getPosition();
		
		GameContextService service = GameContextService.serviceLocator;
		
		// Range 2 with minRange 0 scans a 5 by 5 window and skips only the town tile itself,
		// keeping the escape tile right next to the town.
		MapPosition selectedEscapeTile = selectOverworldTile(overworldMap, isRoad, mapPosition, 2, 0);				
		if (selectedEscapeTile == null) {
			Logger.hiddenWarning("Failed to find a suitable tile to place escape tile seed.");
			return;
		}
		Entity escapeLocation = WorldMapUtil.createOverworldLocationDuringMapGen(overworldContext, selectedEscapeTile);		
		context.locationEscapeEntityId = escapeLocation.Id;
		
		
	}

	/**
	 * Tries druid types in a fixed order (cleric, healer, enchanter, member) and returns the first
	 * NPC of the first type present, or null.
	 */
	private NpcSlot selectLeafBornNpc(OverworldLocation leafborn) {
		
		NpcSlot npc = leafborn.npcReferences
			.stream().filter(x -> x.npcType == NpcType.DruidCleric)
			.findFirst().orElse(null);	
		
		if (npc == null) {
			npc = leafborn.npcReferences
			.stream().filter(x -> x.npcType == NpcType.DruidHealer)
			.findFirst().orElse(null);
		}
		
		if (npc == null) {
			npc = leafborn.npcReferences
			.stream().filter(x -> x.npcType == NpcType.DruidEnchanter)
			.findFirst().orElse(null);
		}
		
		if (npc == null) {
			npc = leafborn.npcReferences
			.stream().filter(x -> x.npcType == NpcType.DruidMember)
			.findFirst().orElse(null);
		}			
		
		return npc;
	}

	/**
	 * Scans the square window of offsets [-searchRange, searchRange] around the center. It skips
	 * tiles that are unwalkable, on a road, within minRange, or on a location that has a dungeon.
	 * It returns the best-scoring tile, or null if no tile qualifies.
	 */
	private MapPosition selectOverworldTile(TileMap overworldMap, boolean[][] isRoad, MapPosition centerPosition, int searchRange, int minRange) {
		
		GameContextService service = GameContextService.serviceLocator;
		OverworldData overworldData = service.overworldData;
		
		ArrayList<Tuple<MapPosition, Integer>> rankedPositions = new ArrayList<>();
		
		byte[][] floorStyle = overworldMap.floorStyle;
				
		// Tiles holding any location with a dungeon are collected once so each candidate tile is
		// checked with a single set lookup.
		Set<MapPosition> dungeonPositionSet = overworldData.overworldLocations
			.stream()
			.filter(x -> x.dungeon != null)
			.map(x -> x.getPosition())
			.collect(Collectors.toSet());
	
		
		for (int xAdd = -searchRange; xAdd <= searchRange; ++xAdd) {
			for (int yAdd = -searchRange; yAdd <= searchRange; ++yAdd) {
				
				int x = centerPosition.x + xAdd;
				int y = centerPosition.y + yAdd;
				
				if (!overworldMap.isWalkable(x, y)) continue;	
				if (isRoad[x][y]) continue;
					
				// Sum of absolute offsets, e.g. offset (1, 1) gives 2 and passes minRange 1, while
				// (0, 1) gives 1 and is skipped.
				int lineDistance = Math.abs(xAdd) + Math.abs(yAdd);
				if (lineDistance <= minRange) continue;
				
				if (dungeonPositionSet.contains(new MapPosition(x, y))) continue;
							
				Tuple<MapPosition, Integer> tuple = getMapPositionScoreTuple(floorStyle, x, y);			
				rankedPositions.add(tuple);
			}
		}
				
		// Shuffling before a stable descending sort leaves equally scored tiles in random order,
		// so the first result is a random tile among the top scores.
		Utils.shuffle(rankedPositions);
		
		Tuple<MapPosition, Integer> selected = rankedPositions
			.stream()
			.sorted((p1, p2) -> - p1.y.compareTo(p2.y)) // sort by higher score
			.findFirst().orElse(null);
		
		// Null only when every tile in the window was filtered out.
		if (selected == null) return null;
		return selected.x;
	}

	/**
	 * Scores a tile by its floor style: forest gives 1, plains gives 0, and any other style gives
	 * -1.
	 */
	private Tuple<MapPosition, Integer> getMapPositionScoreTuple(byte[][] floorStyle, int x, int y) {
		int score = 0;
		byte style = floorStyle[x][y];
		if (style == FloorStyle.OverworldForest.value) {
			++score;
		}
		else if (style != FloorStyle.OverworldPlains.value) {
			--score;
		}
		
		MapPosition position = new MapPosition(x, y);
		return new Tuple<>(position, score);
	}	
}
