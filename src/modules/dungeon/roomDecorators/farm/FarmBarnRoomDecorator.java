package modules.dungeon.roomDecorators.farm;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.names.NpcUtil;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.engine.component.Entity;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

/**
 * The farm's barn, walled on its own edge by PlaceFarm. Inside are hay, storage and the bed of the
 * farmer, who lives here and sells the farm's produce. The farmer's name and physique are generated
 * here, and the farmer owns the building.
 */
public class FarmBarnRoomDecorator extends RoomDecorator implements HasBuildingOwner {
	private static final long serialVersionUID = 5723504147217108219L;

	/**
	 * Set by _apply to the id given to the farmer; 0 before that.
	 */
	public int npcEntityId;

	@Override
	public int getBuildingOwnerEntityId() {
		return this.npcEntityId;
	}

	public FarmBarnRoomDecorator() {
		super("farm_barn");
	}

	@Override
	public MapSize getPreferredSize() {
		// The outer ring becomes wall, so the floor inside is two tiles smaller each way.
		return new MapSize(Utils.randInt(10, 12), Utils.randInt(8, 10));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea interior = room.mapArea().shrink(1);

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, interior, 2);

		// create shop
		Shop shopData = ShopBank.instance.get("farmer_shop");
		ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
		PlacedShop shop = new PlacedShop(shopInventory, room);
		room.placedShops.add(shop);

		// haybales along the north wall
		PlacementRequest.placeFeature("farm_haybale")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.placeMany(Utils.randInt(2, 3))
				.applyTo(map.tileReservation, room, interior);

		// the farmer's bed
		PlacementRequest.placeFeature("bed_1_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room, interior);

		// storage
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
				.setLootAsOwned()
				.atLocation(PlacementLocation.EastEdge)
				.applyTo(map.tileReservation, room, interior);

		PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.WestEdge)
				.applyTo(map.tileReservation, room, interior);

		PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.SouthEdge)
				.applyTo(map.tileReservation, room, interior);

		// loose hay on the floor
		PlacementRequest.placeFeature(() -> new PlaceableFeature(FeatureBank.instance.get("farm_haypatch_0" + Utils.randInt(5, 6))))
				.placeMany(Utils.randInt(2, 4))
				.applyTo(map.tileReservation, room, interior);

		addFarmer(map, room, interior, shop);
	}

	private void addFarmer(MapGenContext map, MapRoom room, MapArea interior, PlacedShop shop) {
		MapPosition position = map.randomValidSpot(interior);
		Monster monster = MonsterBank.instance.get("farmer");
		PlacedMonster farmer = new PlacedMonster(monster, room, position, true);
		farmer.dialogKey = "farmer";
		farmer.npcType = NpcType.Farmer;
		// links the farmer to the shop added above
		farmer.shopKey = shop.shopKey;
		farmer.physique = NpcUtil.getPhysiqueForRole(farmer.npcType);
		String name = NpcUtil.generateFirstName(farmer.physique);
		farmer.entityName = name;
		farmer.entityNameText = LocalizableText.T(name);
		// Farms have no NPC slots, so the id is taken here; the farmer's behaviour finds its home
		// through it.
		this.npcEntityId = Entity.getId();
		farmer.entityId = this.npcEntityId;
		room.monsters.add(farmer);
	}
}
