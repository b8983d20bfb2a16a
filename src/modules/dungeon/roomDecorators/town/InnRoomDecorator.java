/*
 * Furnishes a town room as an inn. _apply lays a walkway and reshapes the walls, then places
 * stairs leading into a separate dungeon, a counter (not always), a sign, tables and owned loot
 * containers. It then creates an inn shop, an innkeeper bound to that shop, and one NPC per entry
 * in adventurers. The innkeeper's identity must be stored through setNpcIdentity before _apply,
 * which copies it onto the placed NPC and into npcEntityId for getBuildingOwnerEntityId.
 * readObject fills in the localized name after deserialization.
 */
package modules.dungeon.roomDecorators.town;

import dot.GameContextService;
import dot.Logger;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.mapgen3.FeaturePlacementUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.RoomWallShaper;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class InnRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity{
	private static final long serialVersionUID = 926349738401736583L;
	public static final String KEY = "inn_room";
	
	/**
	 * One adventurer to spawn during _apply. Name, text and physique are copied onto the placed
	 * NPC, but entityId is used only when positive, so leaving it 0 keeps the NPC's own id.
	 */
	public static class AdventurerRequest{
		public String name;
		public LocalizableText nameText;
		public SpriteBodypartPhysique physique;
		public int entityId;//optional
	}
	
	/**
	 * Owner id reported by getBuildingOwnerEntityId; it stays 0 until _apply copies
	 * shopKeeperEntityId into it.
	 */
	public int npcEntityId;
	public int owningFactionId;
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	/**
	 * Filled by callers before _apply; each entry yields at most one NPC, and the list is not
	 * cleared afterwards.
	 */
	public ArrayList<AdventurerRequest> adventurers;
	
	public LocalizableText shopKeeperNameText = null;

	public InnRoomDecorator() {
		super(KEY);
		adventurers = new ArrayList<>();
	}
	
	@Override
	public int getBuildingOwnerEntityId() {
		return npcEntityId;
	}
	
	@Override
	public MapSize getPreferredSize() {
		// Random on every call, so repeated calls may return different sizes: width between 15 and
		// 19, height between 11 and 16.
		int x = Utils.randInt(15, 19);
		int y = Utils.randInt(11, 16);
		return new MapSize(x, y);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService spawnPointService = service.tileSelectionService;
		MapArea mapArea = room.mapArea();
		
		//determine and place walkway
		RoomWalkwayCalculator walkwayPlacer = new dot.mapgen3.tools.RoomWalkwayCalculator();
		walkwayPlacer.determineWalkway(map, mapArea);
		
		//shape the walls
		RoomWallShaper wallShaper = new RoomWallShaper();
		wallShaper.smallCuts = false;
		wallShaper.execute(map, room);

		//place stairs
		placeStairs(map, room);
		
		//Shop counter
		if(Utils.roll(0.9)){
			// Placed only when the roll succeeds, so some inns have no counter.
			FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
		}
		
		//place signs
		FeaturePlacementUtil.placeSign(map, room, "sign_moon");

		//movable tables
		placeTable(map, room);
		
		//other
		placeOther(map, room);
		
		//create and place the shop inventory
		Shop shop = ShopBank.instance.get("inn_shop");
		ShopInventory inventory = new ShopInventory(shop, shop.currencyAmount, shop.currency);
		PlacedShop ps = new PlacedShop(inventory, room);
		room.placedShops.add(ps);
		
		//put shopkeeper on this spawn point
		MapPosition spawnPoint = spawnPointService.selectSpawnTile(map, mapArea, 4);
		// The innkeeper's tile is chosen across the whole room, after all furniture above has been
		// placed.
		Monster shopKeeperMonster = MonsterBank.instance.get("shopkeeper");
		PlacedMonster pm = new PlacedMonster(shopKeeperMonster, room, spawnPoint, true);
		
		
		pm.dialogKey = "inn";
		pm.npcType = NpcType.Innkeeper;
		pm.shopKey = ps.shopKey;
		pm.entityId = shopKeeperEntityId;
		pm.entityName = shopKeeperName;
		pm.entityNameText = shopKeeperNameText;
		pm.physique = shopKeeperPhysique;
		room.monsters.add(pm);
		map.markOccupied(shopKeeperMonster, spawnPoint);
		
		// Unboxing needs shopKeeperEntityId to be non-null, i.e. setNpcIdentity called beforehand;
		// a null id throws a NullPointerException here.
		this.npcEntityId = shopKeeperEntityId;
		
		//pick an area for the shopkeeper to wander around in
		FeaturePlacementUtil.assignShopWanderArea(room, pm);
		
		//collect the adventurer monster types of the owning faction
		ArrayList<String> adventurerTypes = new ArrayList<>();
		Faction owningFaction = FactionBank.instance.getSafe(owningFactionId);
		// The faction's list is copied, so the fallback below never adds to the faction's own
		// data. A missing faction or list leaves the empty list.
		if(owningFaction != null && owningFaction.townAdventurerTypes != null) adventurerTypes = new ArrayList<>(owningFaction.townAdventurerTypes);
		if(adventurerTypes == null) adventurerTypes = new ArrayList<>();
		// Ensures randomItem always has at least one type to choose from.
		if(adventurerTypes.isEmpty()) adventurerTypes.add("adventurer");
		//for each requested adventurer, place them in the room on a valid spawn point
		MapArea innAdventurerArea = mapArea.copy();
		// Adventurers prefer a band 5 rows shorter than the room, shifted down 5 rows when the
		// door lies more than 2 rows below the room's top. E.g. an area starting at y=10 with
		// height 14 gives a 9-row band at y=10..18, or y=15..23 when the door is near the bottom.
		innAdventurerArea.size.height -= 5;
		boolean doorNearBottom = room.doorPosition.y > room.y1() + 2;
		if(doorNearBottom) innAdventurerArea.position.y += 5;
		
		// Each request rolls its own monster type. A request whose type is unknown, or that finds
		// no free tile, is logged and skipped, so fewer NPCs than requests may appear.
		for(AdventurerRequest adv : adventurers){
			String type = Utils.randomItem(adventurerTypes);
			Monster mon = MonsterBank.instance.getSafe(type);
			if(mon == null) {
				Logger.warning("Could not spawn adventurer '" + adv.name + "'. Failed to find monster of type " + type + ".");
				continue;
			}
			spawnPoint = spawnPointService.selectSpawnTile(map, innAdventurerArea, 4);
			if(spawnPoint == null) {	//if no valid space at that area try anywhere in the room
				// Falls back to the whole room when the preferred band has no free tile.
				spawnPoint = spawnPointService.selectSpawnTile(map, mapArea, 4); 
			}
			if(spawnPoint == null) {
				Logger.warning("Could not spawn adventurer '" + adv.name + "'. Failed to select a spawn position.");
				continue;
			}
			// Unlike the innkeeper, each adventurer is also handed the preferred band as an area.
			PlacedMonster adventurer = new PlacedMonster(mon, room, innAdventurerArea, spawnPoint, true);
			
			adventurer.dialogKey = "adventurer";
			adventurer.npcType = NpcType.Adventurer;
			adventurer.entityName = adv.name;
			adventurer.entityNameText = adv.nameText;
			adventurer.physique = adv.physique;
			if(adv.entityId > 0) adventurer.entityId = adv.entityId;
			
			room.monsters.add(adventurer);
			// Occupancy is recorded before the next request selects its tile.
			map.markOccupied(mon, spawnPoint);
		}
	}
	
	private void placeStairs(MapGenContext map, MapRoom room) {
		// The stairs carry a zone change into the inn_room_dungeon dungeon with the
		// HasInnRoomAccess argument, and keep one free tile south of them.
		Dungeon dungeon = DungeonBank.instance.get("inn_room_dungeon");
		PlacementRequest.placeFeature("inn_stairs_special_up")
			.withZoneChange(dungeon, false, "HasInnRoomAccess", null)
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
	}

	private void placeOther(MapGenContext map, MapRoom room) {
		//3 crates on the side wall
		for(int i = 0; i < 3; ++i){
			// Placement results are ignored here and below, so any crate or barrel that finds no
			// spot on its edge is dropped without notice.
			PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.EastEdge)
				.withPreferredAdjacency(1)
				.applyTo(map.tileReservation, room);
		}
		
		//crate on the top
		PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.NorthEdge)
				.withPreferredAdjacency(1)
				.applyTo(map.tileReservation, room);
		//2 barrels on the bottom
		for(int i = 0; i < 2; ++i){
			PlacementRequest.placeLootableFeature("barrel", "town_barrel")
				.setLootAsOwned()
				.atLocation(PlacementLocation.SouthEdge)
				.withPreferredAdjacency(1)
				.applyTo(map.tileReservation, room);
		
		}
	}

	private void placeTable(MapGenContext map, MapRoom room) {
		// Two 4x2 tables are tried at the centre, each with a 1-tile margin. A smaller 3x2 table,
		// padded only east and west, goes in only when both fail; one success alone skips it.
		boolean placed = PlacementRequest.placeFeatureFull("picnictable4x2_1")
			.atLocation(PlacementLocation.Center)
			.withPadding(1)
			.applyTo(map.tileReservation, room);
		boolean placed2 = PlacementRequest.placeFeatureFull("picnictable4x2_1")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		if(!placed && !placed2) {
			PlacementRequest.placeFeatureFull("picnictable3x2_1")
				.atLocation(PlacementLocation.Center)
				.withEastPadding(1)
				.withWestPadding(1)
				.applyTo(map.tileReservation, room);
		}
	}

	@Override
	public void setNpcIdentity(int entityId, String entityName, LocalizableText entityNameText, SpriteBodypartPhysique spritephysique){
		// Only stores the identity; it reaches the NPC when _apply next runs. Autoboxing leaves
		// shopKeeperEntityId non-null from here on.
		shopKeeperEntityId = entityId;
		shopKeeperName = entityName;
		shopKeeperNameText = entityNameText;
		shopKeeperPhysique = spritephysique;
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
		//ensure the NPC name text is definitely valid
		in.defaultReadObject();
		// A stream without a stored text value gets one built from the plain shopKeeperName.
		if(shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
