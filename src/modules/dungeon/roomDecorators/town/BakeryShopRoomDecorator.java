/*
 * Builds a town bakery: a shop record, a shopkeeper NPC, counter, sign, cooking station, shelves
 * and a randomized set of owned barrels, crates and a cupboard. setNpcIdentity must supply the
 * shopkeeper's identity before _apply. _apply copies that identity onto the placed monster and
 * stores the entity id in npcEntityId, which getBuildingOwnerEntityId reports. readObject fills in
 * a missing localized name when an instance is deserialized.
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
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;

public class BakeryShopRoomDecorator
	extends RoomDecorator
	implements HasBuildingOwner, HasNpcIdentity {

	@Override
	public int getBuildingOwnerEntityId() {
		// Returns 0 until _apply has assigned npcEntityId.
		return npcEntityId;
	}

	private static final long serialVersionUID = 4728515395851528354L;

	public BakeryShopRoomDecorator() {
		super("bakery_shop");
	}

	public int npcEntityId;
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// The walkway is determined over the whole room before the shop or any feature is placed.
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		Shop shopData = ShopBank.instance.get("bakery_shop");
		ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
		// The shop is created before the NPC because the shopkeeper copies shop.shopKey.
		PlacedShop shop = new PlacedShop(shopInventory, room);
		room.placedShops.add(shop);

		// place pc and assign the shop id
		MapPosition position = map.randomValidSpot(room.mapArea());
		Monster monster = MonsterBank.instance.get("shopkeeper");
		PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
		shopKeeper.dialogKey = "bakery";
		shopKeeper.npcType = NpcType.Bakery;
		shopKeeper.shopKey = shop.shopKey;
		shopKeeper.entityId = shopKeeperEntityId;
		shopKeeper.entityName = shopKeeperName;
		shopKeeper.entityNameText = shopKeeperNameText;
		shopKeeper.physique = shopKeeperPhysique;
		room.monsters.add(shopKeeper);
		map.markOccupied(monster, position);

		// Unboxes shopKeeperEntityId, so setNpcIdentity must have run first. If it is still null,
		// this throws NullPointerException after the shopkeeper is already in room.monsters.
		npcEntityId = shopKeeperEntityId;

		// place shop counter
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);

		// assign pc
		FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);

		// place some decor
		FeaturePlacementUtil.placeSign(map, room, "sign_bread");

		// place cooking station
		PlacementRequest.placeFeature("cooking_station_north")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.withEastPadding(1)
			.withWestPadding(1)
			.applyTo(map.tileReservation, room);

		// place shelves
		FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);

		// When Utils.randBoolean comes up true, the east edge gets a cupboard, requested before
		// the two east barrels below.
		if (Utils.randBoolean()) {

			PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
				.setLootAsOwned()
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1)
				.applyTo(map.tileReservation, room);
		}

		// The south barrel count comes from Utils.randInt(2, 3) and is placed with one placeMany
		// request.
		int southBarrels = Utils.randInt(2, 3);
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned()
			.atLocation(PlacementLocation.SouthEdge)
			.placeMany(southBarrels)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned()
			.atLocation(PlacementLocation.WestEdge)
			.placeMany(2)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned()
			.atLocation(PlacementLocation.EastEdge)
			.placeMany(2)
			.applyTo(map.tileReservation, room);

		// A second request for two more west-edge crates, made after the first, so the west edge
		// is asked for four crates in all.
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned()
			.atLocation(PlacementLocation.WestEdge)
			.placeMany(2)
			.applyTo(map.tileReservation, room);
	}

	@Override
	public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
		shopKeeperEntityId = entityId;
		shopKeeperName = name;
		shopKeeperNameText = nameText;
		shopKeeperPhysique = physique;
	}

	/**
	 * After the default field read, a null shopKeeperNameText is rebuilt from shopKeeperName with
	 * LocalizableText.getCompatible, so the next _apply still sets entityNameText.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {

		in.defaultReadObject();

		if (shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
