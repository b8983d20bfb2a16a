/*
 * Furnishes a town room as a medicine shop, in the same order as the marketplace decorator but
 * with different furniture. It lays a walkway, creates the shop inventory and puts a shopkeeper
 * bound to the shop on a random valid spot. It then adds a workbench, counter, wander area,
 * shelves, sign, alchemy shelf, bookshelf, cupboards and storage. The shopkeeper's identity comes
 * from setNpcIdentity and must be set before _apply, which also copies the id into npcEntityId for
 * getBuildingOwnerEntityId.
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

public class MedicineShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity{
	private static final long serialVersionUID = -7252770655044809303L;

	@Override
	public int getBuildingOwnerEntityId() {
		return npcEntityId;
	}
	
	public MedicineShopRoomDecorator() {
		super("medicine_shop");
	}

	/**
	 * 0 until _apply runs, then equal to shopKeeperEntityId.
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
		Shop shop = ShopBank.instance.get("medicine_shop");
		// Starts with the currency amount and currency defined on the shop itself.
		ShopInventory inventory = new ShopInventory(shop, shop.currencyAmount, shop.currency);
		PlacedShop ps = new PlacedShop(inventory, room);
		room.placedShops.add(ps);
		
		//put shopkeeper on this spawn point
		MapPosition spawnPoint = map.randomValidSpot(room.mapArea());
		Monster shopKeeperMonster = MonsterBank.instance.get("shopkeeper");
		// The spawn point above is chosen across the whole room while no furniture is placed yet.
		PlacedMonster pm = new PlacedMonster(shopKeeperMonster, room, spawnPoint, true);
		pm.dialogKey = "medicine";
		pm.npcType = NpcType.Medicine;
		pm.shopKey = ps.shopKey;
		pm.entityId = shopKeeperEntityId;
		pm.entityName = shopKeeperName;
		pm.entityNameText = shopKeeperNameText;
		pm.physique = shopKeeperPhysique;
		room.monsters.add(pm);
		map.markOccupied(shopKeeperMonster, spawnPoint);

		// Throws if setNpcIdentity was not called first, since a null Integer cannot be unboxed
		// into npcEntityId.
		this.npcEntityId = shopKeeperEntityId;
		
		// Padded on three sides, so the workbench keeps a free tile to its west, east and south.
		PlacementRequest.placeFeature("workbench_station_north")
			.atLocation(PlacementLocation.NorthEdge).withWestPadding(1).withEastPadding(1).withSouthPadding(1).applyTo(map.tileReservation, room);
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);

		//pick an area for the shopkeeper to wander around in
		FeaturePlacementUtil.assignShopWanderArea(room, pm);
		
		//shelfs
		FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);

		//sign
		FeaturePlacementUtil.placeSign(map, room, "sign_medicine");

		//alchemy shelfs
		PlacementRequest.placeFeatureFull("alchemy_shelf_north")
			.atLocation(PlacementLocation.NorthEdge).withSouthPadding(1)
			.applyTo(map.tileReservation, room);

		//library
		PlacementRequest.placeLootableFeature("bookshelf_small_4", "town_bookshelf")
			.setLootAsOwned().atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);

		//cupboards
		PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
			.atLocation(PlacementLocation.EastEdge).setLootAsOwned().withWestPadding(1)
			.applyTo(map.tileReservation, room);
		// Second, identical east cupboard; like the first, it keeps a free tile to its west,
		// toward the interior.
		PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
			.atLocation(PlacementLocation.EastEdge).setLootAsOwned().withWestPadding(1)
			.applyTo(map.tileReservation, room);
		
		//storage
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned().atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);
		// Four storage pieces, all on the south edge and all owned loot. Placement results are
		// ignored, so any that do not fit are skipped.
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned().atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned().atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned().atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);
	}
	
	@Override
	public void setNpcIdentity(int entityId, String entityName, LocalizableText entityNameText, SpriteBodypartPhysique spritephysique){
		// Only records the identity; _apply must run afterwards to apply it to the placed
		// shopkeeper.
		shopKeeperEntityId = entityId;
		shopKeeperName = entityName;
		shopKeeperNameText = entityNameText;
		shopKeeperPhysique = spritephysique;
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
		//ensure the NPC name text is definitely valid
		in.defaultReadObject();
		// Builds the text from shopKeeperName whenever the restored object has none.
		if(shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
