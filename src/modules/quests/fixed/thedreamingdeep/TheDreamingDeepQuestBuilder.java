/*
 * Adds The Dreaming Deep quest while the overworld is generated. execute refuses to run a second
 * time, finds Sagohai's house and picks a tall-mountain tile for the Cave of Dreams. It then
 * stores the shared quest context under its key, registers an offer and fills in the Leafborn
 * village and NPC fields. With a generation context the cave tile comes from a location finder
 * that tries looser and looser attempts; without one, the saved overworld map is scanned. A lookup
 * that fails before registration logs an error and stores nothing, while a failed Leafborn lookup
 * only warns after the quest is already registered.
 */
package modules.quests.fixed.thedreamingdeep;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dungeons.Dungeon;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapBlockRules;
import dot.loading.loaders.worldmap.WorldMapLocationFindAttempt;
import dot.loading.loaders.worldmap.WorldMapLocationFinder;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.saving.SaveGameService;
import dot.services.data.GlobalDataService;
import dot.services.npcslot.NpcSlot;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

public class TheDreamingDeepQuestBuilder extends CreateOverworldStep {

	private static final long serialVersionUID = 1L;

	@Override
	public String getKey() {
		return "add_dreaming_deep_quest";
	}

	@Override
	public String getDescription() {
		return "quests";
	}	
	
	@Override
	public void execute(CreateOverworldContext context) {	
		GameContextService service = GameContextService.serviceLocator;
		QuestService questService = service.questService;		
		GlobalDataService globalDataService = service.globalDataService;
		
		// ***********************************************
		// Don't allow for duplicate quest entries.		
		TheDreamingDeepQuestContext preExistingContext = globalDataService.getData(TheDreamingDeepQuestContext.QUEST_KEY, TheDreamingDeepQuestContext.class);
		// A context already stored under the quest key means this step has run before, so
		// returning here keeps a single offer.
		if(preExistingContext != null) {
			Logger.logError("Failed to create TheDreamingDeep quest. TheDreamingDeeps quest already exists.");
			return;
		}
				
		// ***********************************************
		// Quest context to hold all the quest stage information
		TheDreamingDeepQuestContext questContext = new TheDreamingDeepQuestContext();		
		questContext.wisdomReward = 150;	
		
		// ***********************************************
		// Save the reference to Sagohai's house		
		OverworldLocation sagohaisHouse = saveReferenceToSagohaisHouse(questContext);
		// Sagohai's house is looked up before the cave is placed, so a missing house leaves the
		// generation context unchanged.
		if(sagohaisHouse == null) {
			Logger.logError("Failed to create TheDreamingDeep quest. Could not find Sagohai's house.");
			return;
		}
		
		MapPosition caveOfDreamsPosition = selectCaveOfDreamsPosition(context);
		if(caveOfDreamsPosition == null) {
			Logger.logError("Failed to create Artifacts quest. Failed to create Cave of Dreams dungeon.");
			return;
		}
		questContext.locationCaveOfDreamsOverworldPosition = caveOfDreamsPosition;
		
		// ***********************************************
		// Add the quest to the global list of quests.
		TheDreamingDeepQuestOffer offer = new TheDreamingDeepQuestOffer(questContext);
		// The context is stored and the offer registered only after both lookups succeed; the
		// Leafborn setup below then writes into the same questContext object passed to setData.
		globalDataService.setData(TheDreamingDeepQuestContext.QUEST_KEY, questContext);
		questService.questOffers.add(offer);
		
		// A failure in here only logs a warning, so the quest stays registered with its Leafborn
		// fields at their defaults of 0 or null.
		setupLeafbornVillage(questContext, sagohaisHouse);
	}	
	
	private MapPosition selectCaveOfDreamsPosition() {		
		GameContextService service = GameContextService.serviceLocator;
		OverworldData overworldData = service.overworldData;
		SaveGameService saveGameService = service.saveGameService;		
		
		// blockMoreSet holds every dungeon tile plus its eight neighbours, and blockLessSet holds
		// only the dungeon tiles; a dungeon at (10,10) blocks (9..11, 9..11) in the first set and
		// just (10,10) in the second.
		HashSet<MapPosition> blockMoreSet = new HashSet<MapPosition>();
		HashSet<MapPosition> blockLessSet = new HashSet<MapPosition>();
		MapPosition origin = null;
		for(OverworldLocation location: overworldData.overworldLocations) {
			Dungeon dungeon = location.dungeon;
			if(dungeon == null)
				continue;
			
			MapPosition position = location.getPosition();
			blockMoreSet.add(position);
			blockLessSet.add(position);
						
			for(int x = -1; x <= 1; x ++ )
				for(int y = -1; y <= 1; y ++ )
					blockMoreSet.add(position.shift(x, y));
			
			// The Greenhaven city tile becomes the origin for distance checks; if several
			// locations match, the last one in the list wins.
			if(location.type == OverworldLocationType.CitySettlement &&
			   StringUtils.isEqual(dungeon.key, "city_greenhaven_dungeon"))				
				origin = position;
		}

		int overworldZoneId = overworldData.overworldZoneId;
		MapZone overworldZone = saveGameService.loadZone(overworldZoneId);
		TileMap overworldMap = overworldZone.map;
		byte[][] floorStyle = overworldMap.floorStyle;
		byte overworldMountain = FloorStyle.OverworldTallMountain.value;
						
		ArrayList<MapPosition> betterPositions = new ArrayList<MapPosition>();
		ArrayList<MapPosition> worsePositions = new ArrayList<MapPosition>();
		// Scans column by column, using the height of column 0 for every column, and keeps only
		// tall-mountain tiles.
		for(int x = 0; x < floorStyle.length; x ++ ) {
			for(int y = 0; y < floorStyle[0].length; y ++ ) {
				
				if(floorStyle[x][y] == overworldMountain) {
					MapPosition position = new MapPosition(x,y);
					
					if(blockLessSet.contains(position))
						continue;
					
					// Any tile that is not itself a dungeon tile is a fallback candidate; it
					// becomes a preferred candidate only if it also lies outside every 3x3 dungeon
					// block.
					worsePositions.add(position);
					
					if(blockMoreSet.contains(position))
						continue;
					
					betterPositions.add(position);
				}	
			}
		}
		
		// Preferred tiles win whenever at least one exists; if the fallback list is also empty,
		// the method returns null.
		ArrayList<MapPosition> positions;
		if(betterPositions.isEmpty())
			positions = worsePositions;
		else
			positions = betterPositions;
		
		if(positions.isEmpty())
			return null;
		
			
		if(origin == null) {
			return Utils.randomItem(positions);
		}
			
		
		MapPosition originFinal = origin;
		// First tries a random candidate within distance 21 of the origin.
		MapPosition nearPosition = positions.stream()
										.filter(x -> x.distanceTo(originFinal) <= 21)
										.collect(Utils.toRandomItem());

		if(nearPosition != null)
			return nearPosition;
		
		// Shuffling before the stable sort on floored distance breaks ties at random: tiles at
		// 25.3 and 25.9 both sort as 25, so either may come first, while a tile at 24.8 beats
		// both.
		Utils.shuffle(positions);
		
		MapPosition farPosition = positions.stream()
						 				   .sorted(Comparator.comparingDouble(x -> Math.floor(x.distanceTo(originFinal))))
						 				   .findFirst().orElse(null);
		return farPosition;		
	}
	
	/**
	 * With no generation context the saved overworld is scanned instead; otherwise the finder
	 * chooses the tile and it is claimed in the context.
	 */
	private MapPosition selectCaveOfDreamsPosition(CreateOverworldContext context) {
		
		if(context == null)
			return selectCaveOfDreamsPosition();
		
		WorldMapLocationFinder finder = new WorldMapLocationFinder();
		
		selectCaveAddFinderAttempts(finder, context);
		MapPosition location = finder.execute(context);
		if(location == null)
			return null;
		
		// A placeholder dungeon goes into the context's dungeon list and the tile is forced to
		// blocked tall mountain, which marks it as occupied in the context that the generation
		// steps share.
		CreateOverworldPlacedDungeon placeHolderDungeon = CreateOverworldPlacedDungeon.placeholder(location);
	
		context.dungeons.add(placeHolderDungeon);
		
		context.map.floorStyle[location.x][location.y] = FloorStyle.OverworldTallMountain.value;
		context.map.isBlocked[location.x][location.y] = true;
		
		return location;
		
	}
	
	/**
	 * Adds five attempts from strictest to loosest, each one a copy of the previous with one more
	 * rule relaxed: first tall mountain only, in region 1, with town and city radius 2; then that
	 * radius drops to 1; then ordinary mountain is allowed as well; then any biome; then any
	 * region.
	 */
	private void selectCaveAddFinderAttempts(WorldMapLocationFinder finder, CreateOverworldContext context) {		
		WorldMapBlockRules blockRules = new WorldMapBlockRules();
		blockRules.allDungeonsDefaultBlockRadius = 1;
		blockRules.allSettlementsDefaultBlockRadius = 1;
		blockRules.townsBlockRadius = 2;
		blockRules.citiesBlockRadius = 2;
		blockRules.restrictToAllowedRegion((byte) 1);
		blockRules.restrictToAllowedBiomes();       
		blockRules.addBiome(FloorStyle.OverworldTallMountain.value);
			
		WorldMapLocationFindAttempt findAttempt = new WorldMapLocationFindAttempt();
		findAttempt.blockRules = blockRules;			
		finder.addAttempt(findAttempt);
		
		findAttempt = findAttempt.copy();
		findAttempt.blockRules.townsBlockRadius  = 1;
		findAttempt.blockRules.citiesBlockRadius  = 1;
		finder.addAttempt(findAttempt);	
		
		findAttempt = findAttempt.copy();
		findAttempt.blockRules.addBiome(FloorStyle.OverworldMountain.value);            		
		finder.addAttempt(findAttempt);
		
		findAttempt = findAttempt.copy();
		findAttempt.blockRules.allowAllBiomes();            		
		finder.addAttempt(findAttempt);
		
		findAttempt = findAttempt.copy();
		findAttempt.blockRules.allowAllRegions();            		
		finder.addAttempt(findAttempt);
	}
	
	/**
	 * Takes the first location whose dungeon key is the Sagohai house key, records its owner's Id
	 * in the context and returns that location; with no match the context is left untouched and
	 * null is returned.
	 */
	private OverworldLocation saveReferenceToSagohaisHouse(TheDreamingDeepQuestContext questContext) {		
		GameContextService service = GameContextService.serviceLocator;
		OverworldData overworldData = service.overworldData;
		OverworldLocation sagohaiLocation = overworldData.overworldLocations.stream()
				     		 				 		     		 .filter(x -> x.dungeon != null)
				     		 				 		     		 .filter(x -> StringUtils.isEqual(x.dungeon.key, TheDreamingDeepQuestContext.SAGOHAI_HOUSE_DUNGEON_KEY))
				 		 				 		     		 .findFirst()
				 		 				 		     		 .orElse(null);		
		if(sagohaiLocation == null)
			return null;
		
		questContext.locationSagohaiEntityId = sagohaiLocation.owner.Id;
		return sagohaiLocation;
	}
	
	private void setupLeafbornVillage(TheDreamingDeepQuestContext context, OverworldLocation sagohaisHouse) {		
		GameContextService service = GameContextService.serviceLocator;
		OverworldData overworldData = service.overworldData;		
		MapPosition mapPosition = sagohaisHouse.getPosition();
		
		// Among all locations with the keepers village dungeon key, picks the one with the
		// smallest lineDistanceTo from Sagohai's house.
		OverworldLocation leafbornVillage = overworldData.overworldLocations.stream()
															 				.filter(x -> x.dungeon != null)
															 				.filter(x -> StringUtils.isEqual(x.dungeon.key, "keepers_village_dungeon"))
															 				.sorted(Comparator.comparingInt(x -> x.getPosition().lineDistanceTo(mapPosition)))
															 				.findFirst().orElse(null);
		
		if(leafbornVillage == null) {
			Logger.hiddenWarning("Failed to find leafborn village required for Blooming Dread quest.");
			return;
		}			
		
		context.locationLeafbornEntityId = leafbornVillage.owner.Id;
		context.locationLeafbornName = leafbornVillage.getName();
		context.locationLeafbornNameText = leafbornVillage.getNameText();
		
		NpcSlot npc = selectLeafBornNpc(leafbornVillage);
		if(npc == null) {
			Logger.hiddenWarning("Failed to find leafborn npc required for Blooming Dread quest.");
			return;
		}
		context.leafbornEntityId = npc.entityId;
		context.leafbornEntityFullName = npc.getFullName();
		context.leafbornEntityFullNameText = npc.getFullNameText();
		context.leafbornEntityShortName = npc.name;
		context.leafbornEntityShortNameText = npc.nameText;
		// The NPC is flagged only after every field is filled, so a missing NPC leaves no flag
		// set.
		npc.hasQuest = true;
	}

	/**
	 * Picks by role priority (cleric, then healer, enchanter, member), taking the first NPC of
	 * that role in the village's list; returns null if none of the four roles is present.
	 */
	private NpcSlot selectLeafBornNpc(OverworldLocation leafborn) {

		NpcSlot npc = leafborn.npcReferences
				.stream()
				.filter(x -> x.npcType == NpcType.DruidCleric)
				.findFirst()
				.orElse(null);		
		
		if(npc == null)
			npc = leafborn.npcReferences
					.stream()
					.filter(x -> x.npcType == NpcType.DruidHealer)
					.findFirst()
					.orElse(null);
		
		if(npc == null)
			npc = leafborn.npcReferences
					.stream()
					.filter(x -> x.npcType == NpcType.DruidEnchanter)
					.findFirst()
					.orElse(null);

		if(npc == null)
			npc = leafborn.npcReferences
					.stream()
					.filter(x -> x.npcType == NpcType.DruidMember)
					.findFirst()
					.orElse(null);
		
		return npc;
	}
	
}
