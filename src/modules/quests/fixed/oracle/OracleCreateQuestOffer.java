/*
 * Sets up the Oracle quest while the overworld is being created. It picks a mountain tile for the
 * quest dungeon, then a start settlement near that tile, then an NPC in that settlement. It
 * records all of this in an OracleQuestContext and registers an OracleQuestOffer built from that
 * context. create runs the three selections in that order, because each one needs the result of
 * the one before, and it logs a warning and stops at the first null. The dungeon tile is claimed
 * on the map and in the context's dungeon list before settlements are ranked by their distance to
 * it.
 */
package modules.quests.fixed.oracle;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.SimpleItemStack;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapBlockRules;
import dot.loading.loaders.worldmap.WorldMapLocationFindAttempt;
import dot.loading.loaders.worldmap.WorldMapLocationFinder;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;
import dot.tilemap.FloorStyle;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import modules.quests.fixed.oracle.dialog.QuestGiverDialogExtender1;

public class OracleCreateQuestOffer 
{	
	public void create(CreateOverworldContext context) 
	{
		var service = context.service;
		// selectCaveDungeon already edits the map and the dungeon list when it succeeds, and those
		// edits stay in place even if a later step returns early.
		MapPosition dungeon = selectCaveDungeon(context);
		if (dungeon == null)
		{
			Logger.warning("Failed to add Oracle quest offer. Duranki temple could not be found.");
			return;
		}
		
		OverworldLocation town = selectTown(context, dungeon);
		if (town == null)
		{
			Logger.warning("Failed to add Oracle quest offer. Could not find a town to place quest start.");
			return;
		}
		
		NpcSlot npc = selectNpc(service, town);
		if (npc == null)
		{
			Logger.warning("Failed to add Oracle quest offer. Could not find an NPC to offer the quest.");
			return;
		}
		
		addQuest(service, dungeon, town, npc);
	}

	/**
	 * Fills a new quest context and links it to a new offer, then publishes both: the context
	 * under the "oracle" global data key, the offer in the quest service's offer list, and one
	 * more entry on the town's quest count.
	 */
	public void addQuest(GameContextService service, 
		MapPosition dungeon, 
		OverworldLocation town, 
		NpcSlot npc) 
	{		
		System.out.println(town.name + " has the oracle quest start");

		OracleQuestContext questContext = new OracleQuestContext();
		
		// mark the selected NPC as quest giver
		npc.hasQuest = true;
		npc.civilianDialogKeyOverride = "oracle_quest_giver";
		questContext.questStartNpcId = npc.entityId;
		questContext.questStartNpcNameText = npc.getFullNameText();
		questContext.dungeonPosition = dungeon;
		// Rewards are fixed values: 200 wisdom, one stack of 16 feverfew_ale and 8 reputation; the
		// offer's reward text is built from rewardItems alone.
		questContext.wisdomReward = 200;
		questContext.rewardItems.add(new SimpleItemStack("feverfew_ale", 16));	
		questContext.reputationReward = 8;
		questContext.locationDungeonNameText = LocalizableText.T("Durstone Chasm");
		questContext.locationDungeonEntityId = -1;// dungeons are placed later
		questContext.locationStartNameText = town.getNameText();
		// The start location uses the id of the town's owner entity and the zone id of the town's
		// starter floor.
		questContext.startLocationEntityId = town.owner.Id;
		questContext.locationStartZoneId = town.starterFloorZoneId;
		// The constructor reads the start zone, start entity, start name text and NPC id from the
		// context, and passes the context to the quest log, so those fields must be set before
		// this line; the questOffer back-reference can only be set after it.
		OracleQuestOffer offer = new OracleQuestOffer(questContext);
		questContext.questOffer = offer;
		offer.dialogueExtenders.add(new QuestGiverDialogExtender1());
		service.globalDataService.setData("oracle", questContext);
		service.questService.questOffers.add(offer);
		town.questCount++;
	}

	/**
	 * Tries three passes in order. Example: with references [Adventurer A, Civilian B with a
	 * quest, Civilian C], the first pass returns C; if C also had a quest, the second pass returns
	 * B; with no civilians it returns A; with no adventurer either it returns null, which create
	 * reports as a failure.
	 */
	public NpcSlot selectNpc(GameContextService service, OverworldLocation town) 
	{		
		// prefer a civilian without a quest, then any civilian, then an adventurer
		NpcSlot npc = town.npcReferences.stream()
			.filter(x -> x.npcType == NpcType.Civilian)
			.filter(x -> x.hasQuest == false)
			.findFirst()
			.orElse(null);
		if (npc != null)
			return npc;
		
		npc = town.npcReferences.stream()
			.filter(x -> x.npcType == NpcType.Civilian)
			.findFirst()
			.orElse(null);
		if (npc != null)
			return npc;
		
		npc = town.npcReferences.stream()
			.filter(x -> x.npcType == NpcType.Adventurer)
			.findFirst()
			.orElse(null);
		return npc;
	}

	private MapPosition selectCaveDungeon(CreateOverworldContext context) 
	{
		WorldMapLocationFinder finder = new WorldMapLocationFinder();
		selectCaveAddFinderAttempts(finder, context);	
		// A null result means no attempt found a position, and in that case the context is left
		// unchanged.
		MapPosition location = finder.execute(context);
		if (location == null)
			return null;		
		
		CreateOverworldPlacedDungeon placeHolderDungeon = CreateOverworldPlacedDungeon.placeholder(location);
		context.dungeons.add(placeHolderDungeon);
		
		// Forces the tile to tall mountain and marks it blocked, even when one of the looser
		// attempts picked a tile in another biome.
		context.map.floorStyle[location.x][location.y] = FloorStyle.OverworldTallMountain.value;
		context.map.isBlocked[location.x][location.y] = true;
		return location;
	}

	/**
	 * Attempts are added from strictest to loosest. Each copy inherits every earlier change, so
	 * the fourth attempt keeps town and city radii at 1, the settlement and dungeon radii at 1,
	 * the region 1 restriction, and allows all biomes.
	 */
	private void selectCaveAddFinderAttempts(WorldMapLocationFinder finder, CreateOverworldContext context) 
	{
		// first try: must be allowed region, tall mountain only, wider distance to towns and cities
		
		WorldMapBlockRules blockRules = new WorldMapBlockRules();
		blockRules.allDungeonsDefaultBlockRadius = 1;
		blockRules.allSettlementsDefaultBlockRadius = 1; 
		blockRules.townsBlockRadius = 2; 
		blockRules.citiesBlockRadius = 2;
		// Region value 1 is the same value selectTown requires in regionTerritory, so the dungeon
		// and the start town both lie in territory marked 1.
		blockRules.restrictToAllowedRegion((byte) 1);
		blockRules.restrictToAllowedBiomes();
		blockRules.addBiome(FloorStyle.OverworldTallMountain.value);
		
		WorldMapLocationFindAttempt findAttempt = new WorldMapLocationFindAttempt();
		findAttempt.blockRules = blockRules;
		finder.addAttempt(findAttempt);
		
		// second try: smaller radius, tall mountain only
		findAttempt = findAttempt.copy();
		// Only the town and city radii shrink here; the general settlement and dungeon radii stay
		// at 1.
		findAttempt.blockRules.townsBlockRadius = 1; 
		findAttempt.blockRules.citiesBlockRadius = 1;
		finder.addAttempt(findAttempt);
		
		// third: add normal mountains
		findAttempt = findAttempt.copy();
		findAttempt.blockRules.addBiome(FloorStyle.OverworldMountain.value);
		finder.addAttempt(findAttempt);
		
		// fourth try: all biomes
		findAttempt = findAttempt.copy();
		findAttempt.blockRules.allowAllBiomes();
		finder.addAttempt(findAttempt);
	}

	/**
	 * Keeps city settlements that have a non-null dungeon, lie on region 1 and have at least one
	 * civilian NPC, sorts them by line distance to the dungeon, and picks one of the two nearest
	 * at random. Example: distances 3, 7 and 12 keep the first two, and either may be returned.
	 * Because a civilian is required, selectNpc always finds a match in its first or second pass
	 * for a town returned here.
	 */
	private OverworldLocation selectTown(CreateOverworldContext context, MapPosition dungeonPosition) 
	{
		GameContextService service = context.service;
		byte[][] regionTerritory = context.regionTerritory;
		
		ArrayList<OverworldLocation> overworldLocations = service.overworldData.overworldLocations;
		List<OverworldLocation> townSettlements = overworldLocations.stream()
			.filter(x -> x.dungeon != null)
			.filter(x -> x.type == OverworldLocationType.CitySettlement)
			.filter(x -> regionTerritory[x.getPosition().x][x.getPosition().y] == 1)
			.filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Civilian))
			.sorted(Comparator.comparingInt(x -> x.getPosition().lineDistanceTo(dungeonPosition)))
			.limit(2)
			.collect(Collectors.toList()); // the two settlements closest to the dungeon
		
		return Utils.randomItem(townSettlements);
	}
}
