/*
 * Places every settlement on the overworld map: the starter town, cities, towns, hamlets and farms
 * from the context's placement lists each go through addSettlement. addSettlement builds a feature
 * entity and an OverworldLocation with name, dungeon, faction and prosperity, then fills its NPC
 * slots. execute must run first, because it stores the context, copies the town name pool and
 * builds the three TownGenerationHelper instances that addSettlement picks from by the placement's
 * alignment key. Farms are split into four near-equal groups, each tied to its own farm dungeon
 * key, before they are placed.
 */
package dot.loading.loaders.worldmap.steps;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.data.overworld.OverworldLocationType.CitySettlement;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.randInt;
import static dalrovel.localization.LocalizableText.T;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.dungeons.DungeonBank;
import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.towns.TownGenerationHelper;
import dot.mapgen3.towns.TownType;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;
import dot.services.prosperity.ProsperityService;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

public class CreateSettlementEntities extends CreateOverworldStep
{
	private static final long serialVersionUID = 4807356354729042042L;
	/**
	 * Transient, so left out of Java serialization; set at the start of execute and read by
	 * addSettlement, which would fail on a null context if called before execute.
	 */
	private transient CreateOverworldContext context;
	/**
	 * Working copy of the static town names; every generated city, town, hamlet and farm name in
	 * this step is drawn from it.
	 */
	private transient ArrayList<String> townNameList;
	/**
	 * One NPC generator per alignment group, chosen by townGenerationHelper; each is created and
	 * given its defaults in execute before any settlement is added.
	 */
	private transient TownGenerationHelper greenHaven;
	private transient TownGenerationHelper aridax;
	private transient TownGenerationHelper stoneWardens;
	
	@Override
	public String getDescription()
	{
		return M("creating settlements");
	}
	
	@Override
	public String getKey()
	{
		return "create_settlement_entities";
	}
	
	@Override
	public void execute(CreateOverworldContext context)
	{
		// Must be stored before any addSettlement call, since that method reads the services and
		// the overworld zone from it.
		this.context = context;
		
		// A fresh copy per run, so whatever NameGenerator does with the list leaves the static
		// townNames untouched.
		townNameList = getTownNameList();
		this.greenHaven = new TownGenerationHelper();
		greenHaven.setDefaults();
		
		this.aridax = new TownGenerationHelper();
		aridax.setDefaults();
		
		this.stoneWardens = new TownGenerationHelper();
		stoneWardens.setDefaults();
		
		// Exposes the default helper through the context; settlements of the other two alignments
		// still draw NPCs from their own helpers.
		context.townGenerationHelper = greenHaven;
		
		// Start town
		CreateOverworldPlacement starterTown = context.starterTown;
		// The starter town gets a fixed name instead of a generated one, and its entity is kept in
		// the context.
		context.starterTownEntity = addSettlement(starterTown, T("Nerton"), "overworld_town", TownType.StarterTown);
		
		// Cities
		addTowns(context.cities, M("%1$s City", __description__("%1$s is a name of a city settlement, e.g. \"Malrton\".")), "overworld_city", TownType.City);
		
		// Towns
		ArrayList<CreateOverworldPlacement> townClone = new ArrayList<>(context.towns);
		// If the starter town is also in context.towns, removing it from a copy keeps it from
		// being placed a second time while the context list stays intact.
		townClone.remove(context.starterTown);
		addTowns(townClone, M("%1$s Town", __description__("%1$s is a name of a town settlement, e.g. \"Goldcrest\".")), "overworld_town", TownType.Town);
		
		// Hamlets
		addTowns(context.hamlets, M("%1$s Hamlet", __description__("%1$s is a name of a hamlet settlement, e.g. \"Wolford\".")), "overworld_hamlet", TownType.Hamlet);

		// Integer division: with 10 farms, amount is 2, four groups of 2 are taken out, and 2
		// farms stay behind in farms.
		int amount = context.farms.size()/4;
		ArrayList<CreateOverworldPlacement> farms = new ArrayList<>(context.farms);
		ArrayList<CreateOverworldPlacement> farms1 = Utils.randomItemsAndTakeOut(farms, amount);
		ArrayList<CreateOverworldPlacement> farms2 = Utils.randomItemsAndTakeOut(farms, amount);
		ArrayList<CreateOverworldPlacement> farms3 = Utils.randomItemsAndTakeOut(farms, amount);
		ArrayList<CreateOverworldPlacement> farms4 = Utils.randomItemsAndTakeOut(farms, amount);
		
		// The leftovers number size % 4, so at most three, fewer than the four groups; only some
		// groups receive an extra farm.
		if (!farms.isEmpty())
		{
			ArrayList<ArrayList<CreateOverworldPlacement>> extraList = Utils.arrayListOf(farms1, farms2, farms3, farms4);
			// The loop indexes farms by position in extraList, so by this point extraList must
			// hold no more groups than there are leftover farms; in the 10-farm example, two
			// groups end with 3 farms and two with 2.
			Utils.randomSublist(extraList, farms.size());
			
			for (int i=0; i<extraList.size(); i++)
			{
				ArrayList<CreateOverworldPlacement> farmsList = extraList.get(i);
				farmsList.add(farms.get(i));
			}
		}
		
		// Each group shares one dungeon key, so the four farm types are spread in near-equal
		// numbers.
		addFarms(farms1, "farm_dungeon_wheat");
		addFarms(farms2, "farm_dungeon_vegetable");
		addFarms(farms3, "farm_dungeon_orchard");
		addFarms(farms4, "farm_dungeon_animal");
	}
	
	private void addTowns(ArrayList<CreateOverworldPlacement> locations, String postfixTemplate, String featureKey, TownType townType)
	{
		for (CreateOverworldPlacement location : locations)
		{
			// Every location gets its own random name from the shared pool, formatted with the
			// postfix template for its settlement type.
			LocalizableText nameText = NameGenerator.randomNameText(townNameList, postfixTemplate);
			addSettlement(location, nameText, featureKey, townType);
		}
	}
	
	private void addFarms(ArrayList<CreateOverworldPlacement> locations, String dungeonKey)
	{
		for (CreateOverworldPlacement location : locations)
		{
			// addSettlement looks up the dungeon from placement.dungeonKey, so the key must be set
			// before the call.
			location.dungeonKey = dungeonKey;
			LocalizableText nameText = NameGenerator.randomNameText(townNameList, M("%1$s Farm", __description__("%1$s is a name of a farm settlement, e.g. \"Lindow\".")), true);
			addSettlement(location, nameText, "overworld_farm", TownType.Farm);
		}
	}
	
	@SuppressWarnings("unused")
	private void outputCounts(TownGenerationHelper greenHaven, TownGenerationHelper aridax, TownGenerationHelper stoneWardens)
	{
		System.out.println("\nGREENHAVEN");
		HashMap<NpcType, Integer> npcsPlaced = greenHaven.npcsPlaced;
		for (Entry<NpcType, Integer> entry : npcsPlaced.entrySet())
			System.out.println(entry.getKey() + ": " + entry.getValue());
		
		System.out.println("\nARIDAX");
		HashMap<NpcType, Integer> aridaxNpcsPlaced = aridax.npcsPlaced;
		for (Entry<NpcType, Integer> entry : aridaxNpcsPlaced.entrySet())
			System.out.println(entry.getKey() + ": " + entry.getValue());
		
		System.out.println("\nSTONEWARDENS");
		HashMap<NpcType, Integer> stoneWardensNpcsPlaced = stoneWardens.npcsPlaced;
		for (Entry<NpcType, Integer> entry : stoneWardensNpcsPlaced.entrySet())
			System.out.println(entry.getKey() + ": " + entry.getValue());
		
		System.out.println("DONE");
	}
	
	private TownGenerationHelper townGenerationHelper(String alignment)
	{
		// Matched by substring and checked in this order: a key containing both words goes to
		// stoneWardens, a key matching neither falls back to greenHaven, and a null key throws.
		if (alignment.contains("stone"))
			return stoneWardens;
		if (alignment.contains("aridax"))
			return aridax;
		return greenHaven;
	}
	
	private Entity addSettlement(CreateOverworldPlacement placement, LocalizableText nameText, String featureKey, TownType type)
	{
		GameContextService service = context.service;
		EntityCreationService entityCreationService = service.entityCreationService;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		OverworldData overworldData = service.overworldData;
		ProsperityService prosperityService = service.prosperityService;
		MapZone zone = context.overworld;
		MapPosition position = placement.position;
		String alignmentKey = placement.alignment;
		String dungeonKey = placement.dungeonKey;
		
		// The helper is chosen by alignment, so NPC generation for each alignment group runs
		// through its own helper.
		TownGenerationHelper townGenerationHelper = townGenerationHelper(alignmentKey);
		
		Feature feature = FeatureBank.instance.get(featureKey);
		Entity entity = entityCreationService.feature(feature, position);
		// Every settlement, farms and the starter town included, is registered with the
		// CitySettlement location type.
		OverworldLocation overworldLocation = new OverworldLocation(entity, CitySettlement);
		
		overworldLocation.name = nameText.rootText();
		overworldLocation.nameText = nameText;
		// The dungeon comes from the placement's dungeonKey and supplies the location's faction
		// id; the entity's alignment component below takes its faction from the alignment data
		// instead.
		overworldLocation.dungeon = DungeonBank.instance.get(dungeonKey);
		overworldLocation.factionId = overworldLocation.dungeon.factionId;

		AlignmentData alignment = AlignmentBank.instance.get(alignmentKey);
		entity.alignmentComponent = new AlignmentComponent(alignment.id);
		entity.alignmentComponent.factionId = alignment.factionId;
		
		overworldLocation.isValidAttackTarget = true;
		overworldLocation.isAttackable = false;
		
		// Determine prosperity ratings
		overworldLocation.baseProsperity = 50;
		
		// The prefix of the dungeon key sets the base: hamlet 40, town 50, city 60; any other key,
		// such as the farm_ keys set in addFarms, keeps the default 50.
		if (overworldLocation.dungeon.key.startsWith("hamlet_"))
			overworldLocation.baseProsperity = 40;
		else if (overworldLocation.dungeon.key.startsWith("town_"))
			overworldLocation.baseProsperity = 50;
		else if (overworldLocation.dungeon.key.startsWith("city_"))
			overworldLocation.baseProsperity = 60;
		
		// For example, a city_ dungeon with a roll of -3 ends at a base of 57.
		overworldLocation.baseProsperity += (byte) randInt(-5, 5); // Add randomization. 
		overworldLocation.currentProsperity = overworldLocation.baseProsperity;
		// Current prosperity starts equal to the base, and the prosperity service derives the tier
		// from that value.
		overworldLocation.currentProsperityTier = prosperityService.getProsperityTier(overworldLocation.currentProsperity);
		
		// Add entity to map and zone entity list
		entityCreationService.applyFeatureToMap(zone.map, entity);
		// The entity is both applied to the zone's map and listed among the zone's entities.
		zone.entities.add(entity);
		
		// Add it to entity system
		entity.overworldLocationComponent = new OverworldLocationComponent();
		entity.overworldLocationComponent.overworldLocation = overworldLocation;
		// The location can be reached both from the entity's component and from the global
		// overworld location list.
		overworldData.overworldLocations.add(overworldLocation);
		
		// Add npcs
		ArrayList<NpcSlot> npcs = townGenerationHelper.generateNpcs(type);
		// The NPC slots depend on the settlement type and come from the helper matching the
		// alignment.
		overworldLocation.npcReferences = npcs;
		
		// Registers the settlement as an influence source of strength 100 for the alignment's
		// faction.
		factionInfluenceService.addInfluenceStructure(entity, alignment.factionId, 100f);
		
		return entity;
	}
	
	// --------------------------------------------------------------------------------------------
	// ---- TOWN NAMES ------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	
	private final static ArrayList<String> townNames = Utils.arrayListOf(
		"Malrton", "Berxley", "Lindow", "Goldcrest", "Pavv", "Wolford", "Bromwich",
		"Hadleigh", "Myrefall", "Lees", "Northon", "Lullin", "Kelna", "Ghoulcrest",
		"Hempholme", "Calcherth", "Rachdale", "Redwater", "Begger's Hole", "Paethsmouth",
		"Solime", "Beckton", "Sharpton", "Ubbin Falls", "Northbury", "Warling",
		"Frostford", "Garrigill", "Dangarnon", "Woodhurst", "Wimborne", "Timeston",
		"Oldham", "Iyesgarth", "Bardford", "Addersfield", "Kilead", "Eastcliff",
		"Beckinsdale", "Wolfwater", "Skystead", "Easthallow", "Ardglass", "Damerel",
		"Aramore", "Hollowmere", "Ravenspire", "Eldermoor", "Thornwick", "Duskwatch",
		"Brighthaven", "Wraithmarsh", "Ashenford", "Greymoor", "Shadowmere", "Windmere",
		"Briarhold", "Frostmere", "Ironhollow", "Emberstead", "Moonvale", "Thornebrook",
		"Evermere", "Stonefield", "Ravenshade", "Elderspire", "Mirehaven", "Coldwater",
		"Dunharrow", "Fairharrow", "Wolfmere", "Hearthglen", "Starbrook", "Gildmere",
		"Duskwind", "Silverpeak", "Stormvale", "Brackenford", "Westmere", "Nightfall",
		"Willowshade", "Highcrest", "Cragstone", "Halewood", "Wolfsden", "Stormwatch",
		"Greythorn", "Darkhollow", "Redridge", "Blackbriar", "Ravenhold", "Stonehaven",
		"Frosthelm", "Shadowbrook", "Ironvale", "Grimthorn", "Rimeford", "Blackreach",
		"Everhallow"
	);
	
	/**
	 * Returns a new list on each call, so callers may change it without touching the shared static
	 * pool.
	 */
	public static ArrayList<String> getTownNameList()
	{
		return new ArrayList<>(townNames);
	}
}
