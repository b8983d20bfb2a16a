/*
 * Builds a potion shop room. It computes the walkway, registers a shop stocked from the
 * potion_shop definition, and spawns a shopkeeper on a random valid spot. It then fills the room
 * with a brewing station, alchemy shelves, a counter, shelves, a sign and owned loot containers.
 * The shopkeeper's id, name, name text and physique come from fields that setNpcIdentity fills
 * before _apply runs. _apply copies the id into npcEntityId so getBuildingOwnerEntityId can report
 * the owner, and readObject restores the name text for serialized instances that lack it.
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

public class PotionShopRoomDecorator extends RoomDecorator 
implements HasBuildingOwner, HasNpcIdentity
{
	private static final long serialVersionUID = 4848560252161141684L;
	
	/**
	 * Returns the id saved during _apply; before that it is 0, the int default.
	 */
	@Override
	public int getBuildingOwnerEntityId() {
		return npcEntityId;
	}
	public int npcEntityId;
	
	public PotionShopRoomDecorator() {
		super("potion_shop");
	}
	
	/**
	 * Identity fields set through setNpcIdentity and copied onto the placed shopkeeper; as an
	 * Integer, shopKeeperEntityId stays null until it is set.
	 */
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		Shop shopData = ShopBank.instance.get("potion_shop");
		// The inventory starts with the currency amount and currency type taken from the shop
		// definition.
		ShopInventory shopInventory = new ShopInventory(
				shopData, 
				shopData.currencyAmount, 
				shopData.currency);
		// The shop is registered on the room first, so the shopkeeper created below can copy its
		// shopKey.
		PlacedShop shop = new PlacedShop(shopInventory, room);
		room.placedShops.add(shop);
		
		// The keeper's tile is picked before any furniture is placed, and markOccupied then
		// records the monster on that tile.
		MapPosition position = map.randomValidSpot(room.mapArea());
		Monster monster = MonsterBank.instance.get("shopkeeper");
		PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
		
		shopKeeper.dialogKey = "potion";
		shopKeeper.npcType = NpcType.Potion;
		shopKeeper.shopKey = shop.shopKey;
		shopKeeper.entityId = shopKeeperEntityId;
		shopKeeper.entityName = shopKeeperName;
		shopKeeper.entityNameText = shopKeeperNameText;
		shopKeeper.physique = shopKeeperPhysique;
				
		room.monsters.add(shopKeeper);
		map.markOccupied(monster, position);
		// This line unboxes shopKeeperEntityId, so setNpcIdentity must run before _apply; a null
		// id throws NullPointerException here.
		npcEntityId = shopKeeperEntityId;
		
		PlacementRequest.placeFeature("brewing_station_north")
		.atLocation(PlacementLocation.NorthEdge)
		.withWestPadding(1)
		.withEastPadding(1)
		.applyTo(map.tileReservation, room);
		
		// The counter is placed before the wander area is assigned to the keeper, and the shelves
		// and sign follow.
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
		FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
		FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);
		FeaturePlacementUtil.placeSign(map, room,"sign_potion");
		
		// Two identical full alchemy-shelf requests, each padded one tile west and east, aim for
		// two shelves on the north edge.
		PlacementRequest.placeFeatureFull("alchemy_shelf_north")
		.atLocation(PlacementLocation.NorthEdge)
		.withWestPadding(1)
		.withEastPadding(1)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeatureFull("alchemy_shelf_north")
		.atLocation(PlacementLocation.NorthEdge)
		.withWestPadding(1)
		.withEastPadding(1)
		.applyTo(map.tileReservation, room);
		
		// The cupboards sit on opposite edges, each padded on its inward side; setLootAsOwned
		// marks their town_cupboard loot as owned.
		PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
		.atLocation(PlacementLocation.EastEdge)
		.setLootAsOwned()
		.withWestPadding(1)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard")
		.atLocation(PlacementLocation.WestEdge)
		.setLootAsOwned()
		.withEastPadding(1)
		.applyTo(map.tileReservation, room);
		
		// Three barrels go on the south edge and, after them, two crates on the west edge, all
		// with owned loot.
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
		.setLootAsOwned()
		.atLocation(PlacementLocation.SouthEdge)
		.applyTo(map.tileReservation, room);
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
		.setLootAsOwned()
		.atLocation(PlacementLocation.SouthEdge)
		.applyTo(map.tileReservation, room);
		PlacementRequest.placeLootableFeature("barrel", "town_barrel")
		.setLootAsOwned()
		.atLocation(PlacementLocation.SouthEdge)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeLootableFeature("crate", "town_crate")
		.setLootAsOwned()
		.atLocation(PlacementLocation.WestEdge)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeLootableFeature("crate", "town_crate")
		.setLootAsOwned()
		.atLocation(PlacementLocation.WestEdge)
		.applyTo(map.tileReservation, room);

	}

	/**
	 * Only stores the values; they take effect when _apply next runs.
	 */
	@Override
	public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
		this.shopKeeperEntityId = entityId;
		this.shopKeeperName = name;
		this.shopKeeperNameText = nameText;
		this.shopKeeperPhysique = physique;
	}
	
	/**
	 * A stream with no value for shopKeeperNameText leaves it null after defaultReadObject, so it
	 * is rebuilt from shopKeeperName via LocalizableText.getCompatible.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, 
    IOException {
		in.defaultReadObject();
		if(shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
