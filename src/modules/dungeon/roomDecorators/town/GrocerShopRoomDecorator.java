/*
 * Builds the grocer shop room in one pass of _apply: it computes the walkway, creates a shop
 * inventory from the "grocer_shop" definition and wraps it in a PlacedShop, then places a
 * shopkeeper at a random valid spot and ties it to that shop through shopKey. The identity stored
 * by setNpcIdentity is copied onto the shopkeeper, so that call must come before _apply. After the
 * shopkeeper, a fixed set of features is requested with no random rolls: stove, counter, shelves,
 * sign, one cupboard, three barrels and four crates.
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

/**
 * Decorates the grocer shop: a shop inventory, a shopkeeper bound to it, a counter, shelves, a
 * sign and owned storage.
 */
public class GrocerShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {

	private static final long serialVersionUID = -9084728105253377004L;

	/**
	 * Primitive copy of shopKeeperEntityId, filled in by _apply. It reads 0 until _apply has run.
	 */
	public int npcEntityId;
	/**
	 * Reads the primitive field, so this never unboxes and cannot throw, even when _apply has not
	 * run yet.
	 */
	@Override public int getBuildingOwnerEntityId() {
		return this.npcEntityId;
	}

	public GrocerShopRoomDecorator() {
		super("grocer_shop");
	}

	/**
	 * Public and null until setNpcIdentity fills them; _apply copies each one onto the shopkeeper
	 * exactly as it stands.
	 */
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;


	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		// The walkway is determined before the shop, the shopkeeper or any feature is placed in
		// the room.
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// create shop
		Shop shopData = ShopBank.instance.get("grocer_shop");
		// A fresh inventory seeded from the shop definition's currency and currency amount.
		ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
		// The shopKey of this PlacedShop is the value the shopkeeper is given below.
		PlacedShop shop = new PlacedShop(shopInventory, room);
		room.placedShops.add(shop);

		// create shopkeeper
		MapPosition position = map.randomValidSpot(room.mapArea());
		// Uses get rather than getSafe, and the result goes straight into PlacedMonster with no
		// null check.
		Monster monster = MonsterBank.instance.get("shopkeeper");
		PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
		shopKeeper.dialogKey = "grocer";
		shopKeeper.npcType = NpcType.Grocer;
		// Links the shopkeeper to the PlacedShop created above.
		shopKeeper.shopKey = shop.shopKey;
		shopKeeper.entityId = this.shopKeeperEntityId;
		shopKeeper.entityName = shopKeeperName;
		shopKeeper.entityNameText = shopKeeperNameText;
		shopKeeper.physique = shopKeeperPhysique;
		room.monsters.add(shopKeeper);
		// Records the shopkeeper's spot in the map context before any of the features below are
		// requested.
		map.markOccupied(monster, position);

		// Unboxes the Integer, so _apply throws NullPointerException unless setNpcIdentity was
		// called first.
		this.npcEntityId = this.shopKeeperEntityId;

		// place features

		// stove
		PlacementRequest.placeFeature("cooking_station_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withWestPadding(1)
				.withEastPadding(1)
				.applyTo(map.tileReservation, room);

		// add counter
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
		// Called after placeShopCounter, so the counter request has already been applied when the
		// shopkeeper's wander area is assigned.
		FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);

		// shelves
		FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);

		// add storefront sign
		FeaturePlacementUtil.placeSign(map, room, "sign_apple");

		// cupboard
		PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
				.atLocation(PlacementLocation.EastEdge)
				.setLootAsOwned()
				.withWestPadding(1)
				.applyTo(map.tileReservation, room);	

		// barrel
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
				.setLootAsOwned()
				.atLocation(PlacementLocation.SouthEdge)
				.applyTo(map.tileReservation, room);

		// barrel
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
				.setLootAsOwned()
				.atLocation(PlacementLocation.EastEdge)
				.applyTo(map.tileReservation, room);

		// barrel
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
				.setLootAsOwned()
				.atLocation(PlacementLocation.SouthEdge)
				.applyTo(map.tileReservation, room);
 
		// crate
		PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.SouthEdge)
				.applyTo(map.tileReservation, room);

		// crate
		PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.WestEdge)
				.applyTo(map.tileReservation, room);

		// crate
		PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.WestEdge)
				.applyTo(map.tileReservation, room);

		// crate
		PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.WestEdge)
				.applyTo(map.tileReservation, room);
	}


	/**
	 * Stores the identity only in the boxed Integer and reference fields; npcEntityId keeps its
	 * old value until _apply copies it across.
	 */
	@Override
	public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
		this.shopKeeperEntityId = entityId;
		this.shopKeeperName = name;
		this.shopKeeperNameText = nameText;
		this.shopKeeperPhysique = physique;
	}


	/**
	 * When deserialized data carries no shopKeeperNameText, it is rebuilt from shopKeeperName.
	 */
	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
		//always perform the default de-serialization first
		aInputStream.defaultReadObject();

		// Checked after defaultReadObject, so the test sees the restored field values rather than
		// the defaults.
		if (shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
