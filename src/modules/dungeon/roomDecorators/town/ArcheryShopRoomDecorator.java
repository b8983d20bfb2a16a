/*
 * Builds a town archery shop: a shop record, a shopkeeper NPC, a workbench, counter, sign, two
 * archery targets, owned containers and a table. The shop data comes from ShopBank under shopKey,
 * which defaults to archery_shop and can be replaced through setShopKey before _apply.
 * setNpcIdentity must also run first. _apply copies that identity onto the placed shopkeeper and
 * stores its entity id in npcEntityId for getBuildingOwnerEntityId. readObject restores a missing
 * localized name after deserialization.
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
import dot.mapgen3.rooms.dungeon.HasFactionShop;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;

public class ArcheryShopRoomDecorator
	extends RoomDecorator
	implements HasBuildingOwner, HasNpcIdentity, HasFactionShop {

	@Override
	public int getBuildingOwnerEntityId() {
		// Returns 0 until _apply has assigned npcEntityId.
		return npcEntityId;
	}

	private static final long serialVersionUID = 1908284884419447297L;

	public ArcheryShopRoomDecorator() {
		super("archery_shop");
	}

	public int npcEntityId;
	/**
	 * Private but not transient, so a key set through setShopKey is kept when the decorator is
	 * serialized and is used by the next _apply.
	 */
	private String shopKey = "archery_shop";

	@Override
	public String getShopKey() {
		return shopKey;
	}

	@Override
	public void setShopKey(String shopKey) {
		this.shopKey = shopKey;
	}

	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// The walkway is determined over the whole room before the shop or any feature is placed.
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// Looked up with the current shopKey, so setShopKey must come before _apply for a
		// different shop to take effect. The dialog key and npcType stay archery either way.
		Shop shopData = ShopBank.instance.get(shopKey);
		ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
		PlacedShop shop = new PlacedShop(shopInventory, room);
		room.placedShops.add(shop);

		// place pc and assign the shop id
		MapPosition position = map.randomValidSpot(room.mapArea());
		Monster monster = MonsterBank.instance.get("shopkeeper");
		PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
		shopKeeper.dialogKey = "archery";
		shopKeeper.npcType = NpcType.Archery;
		// The shopkeeper takes its key from the PlacedShop rather than reading the shopKey field.
		shopKeeper.shopKey = shop.shopKey;
		shopKeeper.entityId = shopKeeperEntityId;
		shopKeeper.entityName = shopKeeperName;
		shopKeeper.entityNameText = shopKeeperNameText;
		shopKeeper.physique = shopKeeperPhysique;
		room.monsters.add(shopKeeper);
		map.markOccupied(monster, position);

		// Unboxes shopKeeperEntityId, so setNpcIdentity must have been called first. If it is
		// still null, this throws NullPointerException after the shopkeeper was already added to
		// room.monsters.
		npcEntityId = shopKeeperEntityId;

		// place workbench station
		PlacementRequest.placeFeature("workbench_station_north")
			.atLocation(PlacementLocation.NorthEdge)
			.withWestPadding(1)
			.withEastPadding(1)
			.applyTo(map.tileReservation, room);

		// place shop counter
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);

		// assign pc
		FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);

		// place some decor
		FeaturePlacementUtil.placeSign(map, room, "sign_bow");

		// place archery targets
		PlacementRequest.placeFeatureFull("archerytarget_1_north")
			.atLocation(PlacementLocation.NorthEdge)
			.applyTo(map.tileReservation, room);
		
		// The same target feature is requested again on the west edge, with one tile of padding on
		// its east, north and south sides.
		PlacementRequest.placeFeatureFull("archerytarget_1_north")
			.atLocation(PlacementLocation.WestEdge)
			.withEastPadding(1)
			.withNorthPadding(1)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeLootableFeature("bookshelf_small_3", "town_bookshelf")
			.setLootAsOwned()
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned()
			.atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
			.atLocation(PlacementLocation.EastEdge)
			.setLootAsOwned()
			.withWestPadding(1)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeatureFull("table1x3_1")
			.atLocation(PlacementLocation.WestEdge)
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
	 * LocalizableText.getCompatible, so later _apply calls still set entityNameText.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {

		in.defaultReadObject();

		if (shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
