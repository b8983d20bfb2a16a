/*
 * Furnishes a town room as a marketplace shop. _apply lays a walkway first. Before any furniture
 * is placed, it creates the shop inventory and a shopkeeper bound to that shop on a random valid
 * spot. It then places the counter before assigning the shopkeeper's wander area, followed by
 * shelves, a sign and owned cupboards, tables and storage. Identity stored through setNpcIdentity
 * is copied onto the shopkeeper and sets npcEntityId, which getBuildingOwnerEntityId returns.
 * readObject rebuilds the localized name after deserialization.
 */
package modules.dungeon.roomDecorators.town;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.mapgen3.FeaturePlacementUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;

public class MarketplaceShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {
	private static final long serialVersionUID = 2935369901375488748L;

	@Override
	public int getBuildingOwnerEntityId() {
		return npcEntityId;
	}
	
	public MarketplaceShopRoomDecorator() {
		super("marketplace_shop");
	}

	/**
	 * 0 until _apply runs; after that it mirrors shopKeeperEntityId.
	 */
	public int npcEntityId;
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator walkwayPlacer = new dot.mapgen3.tools.RoomWalkwayCalculator();
		walkwayPlacer.determineWalkway(map, room.mapArea());

		//create and place the shop inventory
		Shop shop = ShopBank.instance.get("marketplace_shop");
		// The inventory starts with the shop definition's own currency amount and currency.
		ShopInventory inventory = new ShopInventory(shop, shop.currencyAmount, shop.currency);
		PlacedShop ps = new PlacedShop(inventory, room);
		room.placedShops.add(ps);
		
		//put shopkeeper on this spawn point
		MapPosition spawnPoint = map.randomValidSpot(room.mapArea());
		// The spawn point above is picked across the whole room before any furniture is placed.
		Monster shopKeeperMonster = MonsterBank.instance.get("shopkeeper");
		PlacedMonster pm = new PlacedMonster(shopKeeperMonster, room, spawnPoint, true);
		pm.dialogKey = "marketplace";
		pm.npcType = NpcType.Marketplace;
		// Links the NPC to the shop created above through that shop's key.
		pm.shopKey = ps.shopKey;
		pm.entityId = shopKeeperEntityId;
		pm.entityName = shopKeeperName;
		pm.entityNameText = shopKeeperNameText;
		pm.physique = shopKeeperPhysique;
		room.monsters.add(pm);
		map.markOccupied(shopKeeperMonster, spawnPoint);

		// Requires setNpcIdentity beforehand, because a null shopKeeperEntityId cannot be unboxed
		// into the int and throws.
		this.npcEntityId = shopKeeperEntityId;
		
		// Kept one tile clear of features on its west and east sides.
		PlacementRequest.placeFeature("cooking_station_north")
			.atLocation(PlacementLocation.NorthEdge).withWestPadding(1).withEastPadding(1).applyTo(map.tileReservation, room);
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);

		//pick an area for the shopkeeper to wander around in
		FeaturePlacementUtil.assignShopWanderArea(room, pm);
		
		//shelfs
		FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);

		//sign
		FeaturePlacementUtil.placeSign(map, room, "sign_fish");

		//cupboards
		PlacementRequest.placeLootableFeature("cupboard_1_north", "town_cupboard")
			.atLocation(PlacementLocation.NorthEdge).setLootAsOwned().withSouthPadding(1)
			.applyTo(map.tileReservation, room);
		// Both cupboards keep one free tile toward the room interior: south of the north one, east
		// of the west one.
		PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard")
			.atLocation(PlacementLocation.WestEdge).setLootAsOwned().withEastPadding(1)
			.applyTo(map.tileReservation, room);

		//tables n stuff
		PlacementRequest.placeFeatureFull("table1x3_1")
			.atLocation(PlacementLocation.WestEdge).withEastPadding(1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeatureFull("table3x1_1")
			.atLocation(PlacementLocation.SouthEdge).withNorthPadding(1).applyTo(map.tileReservation, room);

		
		//storage
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned().atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);
		// Seven storage pieces in total: a barrel and a crate on each of the south and east edges,
		// and two crates and a barrel on the north. Return values are ignored, so pieces that
		// cannot be placed are dropped.
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned().atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned().atLocation(PlacementLocation.EastEdge)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned().atLocation(PlacementLocation.EastEdge)
			.applyTo(map.tileReservation, room);

		
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned().atLocation(PlacementLocation.NorthEdge)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned().atLocation(PlacementLocation.NorthEdge)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned().atLocation(PlacementLocation.NorthEdge)
			.applyTo(map.tileReservation, room);
	}


	@Override
	public void setNpcIdentity(int entityId, String entityName, LocalizableText entityNameText, SpriteBodypartPhysique spritephysique){
		// Stores the identity only; _apply must run afterwards for it to reach the placed NPC.
		shopKeeperEntityId = entityId;
		shopKeeperName = entityName;
		shopKeeperNameText = entityNameText;
		shopKeeperPhysique = spritephysique;
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
		//ensure the NPC name text is definitely valid
		in.defaultReadObject();
		// Derives the text from the plain name when the stream held none.
		if(shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
