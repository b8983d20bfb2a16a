/*
 * Builds a town layout: a town square at the map centre, small open spaces, shop, inn, quest and
 * other NPC rooms, and clusters of civilian houses placed beyond the core. It then fits the map to
 * the rooms, adds doors and walls for enclosed rooms and queues guard NPCs. create parses Params
 * into a new configured instance, and _execute does the building. The room builders remove the
 * NPCs they house from context.requestedNpcs, so later steps see only what is left. Rooms go
 * through two place-and-spread passes with the town square held static, then are pulled inward,
 * trimmed to the resized map and stored in context.rooms.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.RoomDecoratorBank;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.engine.component.NpcComponent;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;
import dot.services.npcslot.NpcSlot;
import dot.services.npcslot.NpcSlotService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.selection.SelectionLayer;
import dalrovel.selection.SelectionParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.town.CivilianHouseRoomDecorator;
import modules.dungeon.roomDecorators.town.InnRoomDecorator;
import modules.dungeon.roomDecorators.town.TownSignPostRoomDecorator;

public class PlaceTownMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 9094157443083958477L;

	/**
	 * Filled by create from the shopSelection param, or set to an empty layer, so _execute can
	 * call generate() without a null check.
	 */
	private SelectionLayer<RoomDecorator> shopSelection;
	/**
	 * Texture keys looked up in FloorTextureBank and WallTextureBank when drawing enclosed rooms;
	 * indoorWallExteriorKey may be null, in which case -1 is passed as the exterior wall id.
	 */
	private String indoorFloorKey;
	private String indoorWallKey;
	private String indoorWallExteriorKey;
	/**
	 * NPC type key given to every civilian house decorator.
	 */
	private String civilianKey;

	public PlaceTownMapEvent() {
		super("PlaceTown");
	}

	@Override
	public MapgenEvent create(Params params) {
		PlaceTownMapEvent mapgenEvent = new PlaceTownMapEvent();

		String shopsSelectionParam = params.getStr("shopSelection");

		// Each selection entry is resolved to a decorator through RoomDecoratorBank.
		SelectionParser<RoomDecorator> selectionParser = new SelectionParser<>(t -> RoomDecoratorBank.instance.get(t));

		mapgenEvent.indoorFloorKey = params.getStr("indoorFloorKey", "house");
		mapgenEvent.indoorWallKey = params.getStr("indoorWallKey", "outdoor");
		mapgenEvent.civilianKey = params.getStr("civilianKey", "civilian_greenhaven");
		mapgenEvent.indoorWallExteriorKey = params.getStr("indoorWallExteriorKey", null);

		// A given but unparseable selection fails at once; an absent one gets an empty layer
		// instead of null.
		if(shopsSelectionParam != null){
			mapgenEvent.shopSelection = selectionParser.parse(shopsSelectionParam);
			if (mapgenEvent.shopSelection == null){
				throw new RuntimeException("shopSelection missing output");
			}
		}
		else{
			mapgenEvent.shopSelection = new SelectionLayer<RoomDecorator>();
		}

		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {

		ArrayList<RoomDecorator> shopDecorators = this.shopSelection.generate();

		// Margin in tiles kept free of buildings at each map edge; see buildingArea below.
		final int noBuildingsPadding = 5;

		// add core room
		MapRoom townCenter = new MapRoom();
		townCenter.spreadBuffer = 5;
		townCenter.size = new MapSize(16, 10);
		if (StringUtils.isEqual(context.dungeonFloorKey, "hamlet")) {
			townCenter.size = new MapSize(9, 7);
		}
		townCenter.isOutside = true;
		// Shifting the centre by half the size puts the square's middle, not its corner, at the
		// area centre; e.g. a centre of (50,40) with a 16x10 square gives a corner at (42,35).
		townCenter.position = context.getArea().getCenter().shift(-Utils.half(townCenter.size.width), -Utils.half(townCenter.size.height)).toVector();

		TownSignPostRoomDecorator townSquare = new TownSignPostRoomDecorator(Direction.GetRandomFourDirection(Utils.rand));
		townCenter.setDecorator(townSquare);

		// getExtraNpcRooms removes the NPCs it houses from context.requestedNpcs, so it must run
		// before civilian houses and guards are read from that list.
		ArrayList<MapRoom> standardRooms = getRooms(shopDecorators);
		ArrayList<MapRoom> extraNpcRooms = getExtraNpcRooms(context, context.requestedNpcs);
		standardRooms.addAll(extraNpcRooms);
		ArrayList<MapRoom> staticRooms = new ArrayList<>();
		// The town square stays fixed while the other rooms spread around it.
		staticRooms.add(townCenter);

		ArrayList<MapRoom> allRooms = new ArrayList<>();
		allRooms.addAll(standardRooms);
		allRooms.addAll(staticRooms);

		// Example: a 100x80 map gives a building area starting at (5,5) with size 90x70.
		MapArea buildingArea = new MapArea(noBuildingsPadding, noBuildingsPadding, context.width - noBuildingsPadding * 2, context.height - noBuildingsPadding * 2);
		MapArea placeArea = townCenter.mapArea();
		// Only a square wider than 10 (the full 16-wide one) is shrunk before use as the placement
		// area; the 9-wide hamlet square is used whole.
		if (placeArea.size.width > 10) {
			placeArea = placeArea.shrink(4);
		}
		// Copied into a final local so the lambda below can capture it; the first pass places
		// shops, open spaces and NPC rooms around the square and spreads them apart.
		final MapArea placeAndSpreadArea = placeArea;
		// place/spread non buildings
		MapUtil.placeAndSpread(() -> MapUtil.placeRooms(placeAndSpreadArea, allRooms), () -> MapUtil.spreadRooms(standardRooms, staticRooms));

		// Snapshot of the first-pass result; the second pass's place step rebuilds standardRooms
		// from it, so civilian and quest rooms are not appended twice if that step runs again.
		ArrayList<MapRoom> baseStandardRooms = new ArrayList<>(standardRooms);

		// Built once outside the lambda, so each run of the place step reuses the same quest
		// MapRoom objects.
		ArrayList<MapRoom> questRooms = getQuestRooms(context.requestedQuestRooms);
		MapUtil.placeAndSpread(() -> {
			standardRooms.clear();
			standardRooms.addAll(baseStandardRooms);
			addCivilianHouses(standardRooms, context.requestedNpcs);
			standardRooms.addAll(questRooms);
		}, () -> MapUtil.spreadRooms(standardRooms, staticRooms));

		// allRooms still holds only first-pass rooms; rebuilding it means civilian houses and
		// quest rooms are also pulled, resized and stored.
		allRooms.clear();
		allRooms.addAll(standardRooms);
		allRooms.addAll(staticRooms);

		// Pull rooms to main area and resize
		MapUtil.pullRooms(allRooms, buildingArea);
		MapUtil.resizeMap(context, allRooms, 15);

		// Built after resizeMap so the bounds check uses the map's size once resized.
		MapArea mapArea = new MapArea(0,0, context.width, context.height);

		// remove rooms out of bounds.
		ArrayList<MapRoom> toRemove = new ArrayList<>();
		// Rooms not fully inside the map are dropped, so they get no doors or walls and are not
		// stored in context.rooms; removal waits until after the loop so the list is not changed
		// while it is iterated.
		for(MapRoom room : allRooms){
			if(!mapArea.contains(room.mapArea())){
				toRemove.add(room);
			}
		}

		allRooms.removeAll(toRemove);

		MapArea boundingArea = MapUtil.getBoundingBox(allRooms);
		boundingArea.getCenter();

		// The square is marked indoor only for the removeOverlappingFeatures call and set back
		// before normalRooms is built; left false, it would receive doors and walls like a
		// building.
		townCenter.isOutside = false;

		// remove features near rooms.
		context.removeOverlappingFeatures(allRooms, 4);

		// town square is outside again.
		townCenter.isOutside = true;

		context.startArea = townCenter.mapArea();

		// Open spaces have no decorator and the square is outside, so neither gets doors or walls.
		ArrayList<MapRoom> normalRooms = allRooms.stream().filter(x -> !x.isOutside).filter(x-> x.getDecorator() != null).collect(Collectors.toCollection(ArrayList::new));

		ArrayList<MapPosition> doors = MapUtil.createRoomsDoors(normalRooms);
		context.addDoors(doors);

		// Draw rooms/doors/ walls etc
		WallTexture wallTexture = WallTextureBank.instance.get(this.indoorWallKey);

		FloorTexture floorTexture = FloorTextureBank.instance.get(this.indoorFloorKey);

		byte indoorWallExteriorId = -1;
		if(this.indoorWallExteriorKey != null){
			WallTexture indoorWallExterior = WallTextureBank.instance.get(this.indoorWallExteriorKey);
			indoorWallExteriorId = indoorWallExterior.id;
		}
		MapUtil.addRoomWalls(context, normalRooms, wallTexture.id, floorTexture.id, indoorWallExteriorId);

		// Outside rooms are stored too; the paths event reaches them only when its
		// pathToOutsideRooms flag is set.
		context.rooms.addAll(allRooms);

		// Runs last, on the NPC slots the room builders left in the list.
		handleNonBuildingNpcs(context, context.requestedNpcs);
	}

	/**
	 * Only Guard and GuardCaptain slots are handled; other leftover types are ignored here.
	 */
	private void handleNonBuildingNpcs(MapGenContext context, ArrayList<NpcSlot> requestedNpcs) {
		for(NpcSlot npc : requestedNpcs){
			if(npc.npcType == NpcType.Guard){
				addGuardNpc(context, npc);
			}
			else if(npc.npcType == NpcType.GuardCaptain){
				addGuardCaptainNpc(context, npc);
			}
		}
	}

	private void addGuardCaptainNpc(MapGenContext context, NpcSlot npc) {
		GameContextService service = GameContextService.serviceLocator;
		NpcSlotService npcSlotService = service.npcSlotService;

		// Without an owning alignment there is no faction, so nothing is spawned.
		AlignmentData alignment = AlignmentBank.instance.getSafe(context.owningAlignment);
		if(alignment == null){
			Logger.information("No owning alignment specified for town, unable to spawn guards");
			return;
		}

		int factionId = alignment.factionId;
		Faction faction = FactionBank.instance.get(factionId);

		// add guard captain
		NpcComponent npcComponent = new NpcComponent();
		npcComponent.dialogKey = faction.townGuardCaptainDialogKey;
		npcComponent.source = NpcType.GuardCaptain;
		npcComponent.physique = npc.physique;
		npcComponent.name = npc.name;
		npcComponent.nameText = npc.nameText;

		// A null dungeonContext passes a null dungeon key to getGuardArmoryShopKey.
		String dungeonKey = context.dungeonContext == null ? null : context.dungeonContext.dungeonKey;
		String shopKey = faction.getGuardArmoryShopKey(dungeonKey);

		// create guard armory shop.
		Shop shopData = ShopBank.instance.get(shopKey);
		// If the armory shop is missing, the captain is not queued at all, not just left without a
		// shop.
		if(shopData == null){
			Logger.information("Unable to find shop key "+shopKey + " for the guard armory.");
			return;
		}

		ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
		PlacedShop shop = new PlacedShop(shopInventory, null);
		// The captain refers to the shop by the PlacedShop's key, and the shop is registered in
		// context.placedShops alongside the map.
		npcComponent.shopKey = shop.shopKey;
		context.placedShops.add(shop);

		// The slot is given its spawn data first and then queued.
		npcSlotService.setDataForRespawn(npc, faction.townGuardCaptainType, npcComponent, -1L);
		npcSlotService.queueForRespawn(npc);

	}

	private void addGuardNpc(MapGenContext context, NpcSlot npc) {
		GameContextService service = GameContextService.serviceLocator;
		NpcSlotService npcSlotService = service.npcSlotService;

		AlignmentData alignment = AlignmentBank.instance.getSafe(context.owningAlignment);
		if(alignment == null){
			Logger.information("No owning alignment specified for town, unable to spawn guards");
			return;
		}

		int factionId = alignment.factionId;

		Faction faction = FactionBank.instance.get(factionId);

		ArrayList<String> townGuards = faction.townGuardsTypes;
		// A null type list and a null random pick both stop the spawn with the same log line.
		if(townGuards == null) {
			Logger.information("Unable to spawn guards, no town guard types specified for faction " + faction.name);
			return;
		}

		String selectedGuardType = Utils.randomItem(townGuards);
		if(selectedGuardType == null) {
			Logger.information("Unable to spawn guards, no town guard types specified for faction " + faction.name);
			return;
		}

		NpcComponent npcComponent = new NpcComponent();
		// Ordinary guards share the fixed dialog key town_guard, while the captain's comes from
		// the faction.
		npcComponent.dialogKey = "town_guard";
		npcComponent.source = NpcType.Guard;
		npcComponent.physique = npc.physique;
		npcComponent.name = npc.name;
		npcComponent.nameText = npc.nameText;

		npcSlotService.setDataForRespawn(npc, selectedGuardType, npcComponent, -1L);
		npcSlotService.queueForRespawn(npc);
	}

	private void addCivilianHouses(ArrayList<MapRoom> rooms, ArrayList<NpcSlot> requestedNpcs) {
		ArrayList<List<NpcSlot>> housingGroups = getHousingGroups(requestedNpcs);
		// Measured once from the rooms placed so far, before any houses are added, so every
		// cluster is offset from the same box.
		MapArea cityCenterBounding = MapUtil.getBoundingBox(rooms);

		for(List<NpcSlot> housingGroup : housingGroups){

			ArrayList<MapRoom> civilianRooms = getCivilianRooms(housingGroup);

			Direction side = Direction.GetRandomFourDirection(Utils.rand);
			// Each cluster sits 15 to 30 tiles beyond the box on one random side; e.g. an edge
			// tile at (40,12) gives a 10x10 area from (35,7) around that tile.
			int distanceToCityCenter = Utils.randInt(15, 30);
			MapArea customBounding = cityCenterBounding.expand(distanceToCityCenter);

			MapPosition edgeTile = customBounding.randomEdgeTile(side);
			MapArea civilianArea = new MapArea(edgeTile.x - 5, edgeTile.y - 5, 10, 10); //add padding
			// Places only this group's houses inside the small area; spreading happens in the
			// enclosing second placeAndSpread pass.
			MapUtil.placeRooms(civilianArea, civilianRooms);

			rooms.addAll(civilianRooms);
		}
	}

	private ArrayList<List<NpcSlot>> getHousingGroups(ArrayList<NpcSlot> npcs) {
		ArrayList<List<NpcSlot>> housingGroups = new ArrayList<>();
		List<NpcSlot> civilians = npcs.stream().filter(x -> x.npcType == NpcType.Civilian).collect(Collectors.toList());

		// Random subsets are removed while more than five civilians remain. With more than five
		// left, half the count is at least 3, so minSize is 2 and each pass takes at least two.
		// E.g. with 12 civilians the cap is 5, so 2 to 5 are taken, and this repeats until five or
		// fewer remain.
		while(civilians.size() > 5){
			int maxSize = Math.min(5, Utils.half(civilians.size()));
			int minSize = Math.min(maxSize, 2);
			int removeAmount = Utils.randInt(minSize, maxSize);
			ArrayList<NpcSlot> newGroup = Utils.randomItemsAndRemove(civilians, removeAmount);
			housingGroups.add(newGroup);
		}

		// The remainder becomes the last group; it is empty when there are no civilians and then
		// yields no rooms.
		housingGroups.add(civilians);

		return housingGroups;
	}

	private ArrayList<MapRoom> getCivilianRooms(List<NpcSlot> requestedNpcs) {
		ArrayList<MapRoom> rooms = new ArrayList<>();

		List<NpcSlot> civilians = requestedNpcs.stream().filter(x -> x.npcType == NpcType.Civilian).collect(Collectors.toList());

		for(NpcSlot civilian : civilians){
			CivilianHouseRoomDecorator decorator = new CivilianHouseRoomDecorator();
			// Each house carries one civilian's identity; the dialog override replaces the
			// decorator's dialog only when set.
			decorator.setNpcIdentity(civilian.entityId, civilian.name, civilian.nameText, civilian.physique);
			decorator.npcTypeKey = civilianKey;
			if(civilian.civilianDialogKeyOverride != null){
				decorator.dialogKey = civilian.civilianDialogKeyOverride;
			}

			MapRoom mapRoom = new MapRoom();
			// Houses get a tighter spread buffer (5 to 6) than shops and other buildings (5 to 9).
			mapRoom.spreadBuffer = Utils.randInt(5, 6);
			mapRoom.size = decorator.getPreferredSizeOrDefault();
			mapRoom.isOutside = false;
			mapRoom.setDecorator(decorator);

			rooms.add(mapRoom);
		}

		return rooms;
	}

	// Add inn rooms etc
	private ArrayList<MapRoom> getExtraNpcRooms(MapGenContext context, ArrayList<NpcSlot> requestedNpcs) {
		ArrayList<MapRoom> rooms = new ArrayList<>();
		// Iterating a copy lets the loop remove matched NPCs from requestedNpcs without a
		// ConcurrentModificationException.
		ArrayList<NpcSlot> clonedList = new ArrayList<>(requestedNpcs);

		for(NpcSlot requestedNpc : clonedList){
			RoomDecorator decorator = MapUtil.getDecorator(requestedNpc, context);
			if(decorator == null){
				continue;
			}
			// This changes context.requestedNpcs itself, which the caller reads later for
			// civilians and guards.
			requestedNpcs.remove(requestedNpc);

			MapRoom mapRoom = new MapRoom();
			mapRoom.spreadBuffer = Utils.randInt(5, 9);
			if(decorator.hasPreferredSize()){
				mapRoom.size = decorator.getPreferredSize();
			}
			else{
				mapRoom.size = getStandardSizeRoom();
			}
			mapRoom.isOutside = false;
			mapRoom.setDecorator(decorator);

			rooms.add(mapRoom);
		}

		// Runs on the already-trimmed list, so an NPC that got a room above is not considered
		// again here.
		ArrayList<MapRoom> list = getInnRooms(context, requestedNpcs);
		rooms.addAll(list);

		return rooms;
	}

	private ArrayList<MapRoom> getInnRooms(MapGenContext context, ArrayList<NpcSlot> requestedNpcs) {
		ArrayList<MapRoom> innRooms = new ArrayList<>();
		// Only the first innkeeper is used; without one, no inn is made and adventurers stay in
		// the list.
		NpcSlot innkeeper = requestedNpcs.stream().filter(x -> x.npcType == NpcType.Innkeeper).findFirst().orElse(null);

		if(innkeeper == null){
			return innRooms;
		}

		// All adventurers are lodged in this one inn.
		List<NpcSlot> adventurers = requestedNpcs.stream().filter(x -> x.npcType == NpcType.Adventurer).collect(Collectors.toList());
		InnRoomDecorator decorator = new InnRoomDecorator();

		decorator.setNpcIdentity(innkeeper.entityId, innkeeper.name, innkeeper.nameText, innkeeper.physique);

		for(NpcSlot adventurer : adventurers){
			InnRoomDecorator.AdventurerRequest adventurerRequest = new InnRoomDecorator.AdventurerRequest();
			adventurerRequest.entityId = adventurer.entityId;
			adventurerRequest.name = adventurer.name;
			adventurerRequest.nameText = adventurer.nameText;
			adventurerRequest.physique = adventurer.physique;
			decorator.adventurers.add(adventurerRequest);
		}

		// A missing alignment still builds the inn but leaves owningFactionId unset.
		AlignmentData alignment = AlignmentBank.instance.getSafe(context.owningAlignment);
		if(alignment == null){
			Logger.information("No owning alignment found for town, incorrect adventurer type may spawn");
		}
		else{
			decorator.owningFactionId = alignment.factionId;
		}

		MapRoom mapRoom = new MapRoom();
		mapRoom.spreadBuffer = Utils.randInt(5, 9);
		mapRoom.size = getLargeSizeRoom();
		mapRoom.isOutside = false;
		mapRoom.setDecorator(decorator);

		// remove requested npcs.
		requestedNpcs.remove(innkeeper);
		// Innkeeper and adventurers are removed after the room is built, so later steps no longer
		// see them in the list.
		requestedNpcs.removeAll(adventurers);

		innRooms.add(mapRoom);

		return innRooms;
	}

	/**
	 * Only the inn uses this larger size range.
	 */
	private MapSize getLargeSizeRoom() {
		int roomWidth = Utils.randInt(10, 14);
		int roomHeight = Utils.randInt(8, 11);
		if(roomHeight > roomWidth + 1){
			roomHeight = roomWidth + 1;
		}
		return new MapSize(roomWidth, roomHeight);
	}

	private MapSize getStandardSizeRoom() {
		int roomWidth = Utils.randInt(7, 11);
		int roomHeight = Utils.randInt(6, 8);
		if(roomHeight > roomWidth + 1){
			roomHeight = roomWidth + 1;
		}
		return new MapSize(roomWidth, roomHeight);
	}

	/**
	 * Decorators from context.requestedQuestRooms become enclosed rooms, sized like shops when
	 * they have no preferred size.
	 */
	private ArrayList<MapRoom> getQuestRooms(ArrayList<RoomDecorator> roomDecorators){
		ArrayList<MapRoom> rooms = new ArrayList<>();
		for(RoomDecorator decorator : roomDecorators){
			MapRoom mapRoom = new MapRoom();
			mapRoom.spreadBuffer = Utils.randInt(5, 9);
			mapRoom.setDecorator(decorator);
			mapRoom.isOutside = false;
			if(decorator.hasPreferredSize()){
				mapRoom.size = decorator.getPreferredSize();
			}
			else{
				mapRoom.size = getStandardSizeRoom();
			}
			rooms.add(mapRoom);
		}

		return rooms;
	}

	private ArrayList<MapRoom> getRooms(ArrayList<RoomDecorator> shopDecorators) {
		ArrayList<MapRoom> rooms = new ArrayList<>();
		// The 2 to 4 small open spaces have no decorator and take part in placement and spreading,
		// but they stay outside, so no walls or doors are drawn for them.
		int emptySpaces = Utils.randInt(2,4);
		for(int x = 0; x < emptySpaces; x++){
			MapRoom mapRoom = new MapRoom();
			mapRoom.spreadBuffer = 4;
			mapRoom.size = new MapSize(Utils.randInt(3,4), Utils.randInt(3,4));
			mapRoom.isOutside = true;

			rooms.add(mapRoom);
		}

		for(RoomDecorator decorator : shopDecorators){
			MapRoom mapRoom = new MapRoom();
			mapRoom.spreadBuffer = Utils.randInt(5, 9);
			mapRoom.setDecorator(decorator);
			mapRoom.isOutside = false;
			if(decorator.hasPreferredSize()){
				mapRoom.size = decorator.getPreferredSize();
			}
			else{
				mapRoom.size = getStandardSizeRoom();
			}
			rooms.add(mapRoom);
		}

		return rooms;
	}

	// removes the room closest to the center and one random other room, returning their areas
	private ArrayList<MapArea> clearTownRooms(ArrayList<MapRoom> rooms) {
		MapArea boundingArea = MapUtil.getBoundingBox(rooms);
		MapPosition boundingAreaCenter = boundingArea.getCenter();
		// Sorting by squared distance gives the same order as true distance without a square root.
		ArrayList<MapRoom> closestToCenterRooms = rooms.stream()
				.sorted(Comparator.comparingDouble(x -> x.getCenterMapPosition().distanceToSq(boundingAreaCenter)))
				.collect(Collectors.toCollection(ArrayList::new));

		ArrayList<MapArea> removedRooms = new ArrayList<>();

		MapRoom firstRemove = closestToCenterRooms.get(0);
		rooms.remove(firstRemove);
		removedRooms.add(firstRemove.mapArea());

		int secondRemoveIndex = Utils.randInt(1, closestToCenterRooms.size() - 2);
		MapRoom secondRemove = closestToCenterRooms.get(secondRemoveIndex);
		rooms.remove(secondRemove);
		removedRooms.add(secondRemove.mapArea());

		return removedRooms;
	}

}
