/*
 * Builds a variety shop room. It computes the walkway first, then registers a shop stocked from
 * the variety_shop definition and places a shopkeeper on a random valid spot with the identity
 * given through setNpcIdentity. It then adds the counter, wander area, shelves, sign and owned
 * loot furniture. The id copied into npcEntityId during _apply is what getBuildingOwnerEntityId
 * reports. readObject fills in the name text for serialized instances that have only the plain
 * name.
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

public class VarietyShopRoomDecorator extends RoomDecorator 
implements HasBuildingOwner, HasNpcIdentity
{
	private static final long serialVersionUID = 7035731694623480667L;
	
	@Override
	public int getBuildingOwnerEntityId() {
		return npcEntityId;
	}
	public int npcEntityId;
	
	public VarietyShopRoomDecorator() {
		super("variety_shop");
	}
	
	/**
	 * Filled by setNpcIdentity; all four stay null until then.
	 */
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
			
			RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
			roomWalkwayCalculator.determineWalkway(map, room.mapArea());
			
			Shop shopData = ShopBank.instance.get("variety_shop");
			// The inventory starts with the definition's own currency amount and currency.
			ShopInventory shopInventory = new ShopInventory(
					shopData, 
					shopData.currencyAmount, 
					shopData.currency);
			// The shop is added to the room before the shopkeeper is made, because the keeper's
			// shopKey is read from it.
			PlacedShop shop = new PlacedShop(shopInventory, room);
			room.placedShops.add(shop);
			
			// The keeper's tile is chosen before any furniture, and markOccupied below records the
			// monster there.
			MapPosition position = map.randomValidSpot(room.mapArea());
			Monster monster = MonsterBank.instance.get("shopkeeper");
			PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
			shopKeeper.dialogKey = "variety";
			shopKeeper.npcType = NpcType.Variety;
			shopKeeper.shopKey = shop.shopKey;
			shopKeeper.entityId = shopKeeperEntityId;
			shopKeeper.entityName = shopKeeperName;
			shopKeeper.entityNameText = shopKeeperNameText;
			shopKeeper.physique = shopKeeperPhysique;
					
			room.monsters.add(shopKeeper);
			map.markOccupied(monster, position);
			// This line unboxes shopKeeperEntityId, so setNpcIdentity has to run before _apply; a
			// null id throws NullPointerException here.
			npcEntityId = shopKeeperEntityId;
	
			// The counter is placed before the wander area is assigned to the keeper, then the
			// shelves and sign follow.
			FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
			FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
			FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);
			FeaturePlacementUtil.placeSign(map, room,"sign_pot");
			
			// An owned bookshelf goes on the north edge with one tile kept clear to its south.
			PlacementRequest.placeLootableFeature("bookshelf_small_4", "town_bookshelf")
			.setLootAsOwned()
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
			
			// A cupboard goes on the east edge, padded one tile westward into the room.
			PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
			.atLocation(PlacementLocation.EastEdge)
			.setLootAsOwned()
			.withWestPadding(1)
			.applyTo(map.tileReservation, room);
			
			// A full table goes on the east edge with no padding, requested after the cupboard on
			// the same edge.
			PlacementRequest.placeFeatureFull("table1x3_1")
			.atLocation(PlacementLocation.EastEdge)
			.applyTo(map.tileReservation, room);
			
			// Three crates are requested on the west edge, one on the south edge, then two barrels
			// on the north edge, each with owned loot.
			PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned()
			.atLocation(PlacementLocation.WestEdge)
			.applyTo(map.tileReservation, room);

			PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned()
			.atLocation(PlacementLocation.WestEdge)
			.applyTo(map.tileReservation, room);

			PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned()
			.atLocation(PlacementLocation.WestEdge)
			.applyTo(map.tileReservation, room);

			PlacementRequest.placeLootableFeature("crate", "town_crate")
			.setLootAsOwned()
			.atLocation(PlacementLocation.SouthEdge)
			.applyTo(map.tileReservation, room);

			PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned()
			.atLocation(PlacementLocation.NorthEdge)
			.applyTo(map.tileReservation, room);

			PlacementRequest.placeLootableFeature("barrel", "town_barrel")
			.setLootAsOwned()
			.atLocation(PlacementLocation.NorthEdge)
			.applyTo(map.tileReservation, room);
	
	}

	/**
	 * Stores the NPC identity for the next _apply; nothing is placed here.
	 */
	@Override
	public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
		this.shopKeeperEntityId = entityId;
		this.shopKeeperName = name;
		this.shopKeeperNameText = nameText;
		this.shopKeeperPhysique = physique;
	}
	/**
	 * A stream lacking shopKeeperNameText leaves it null after defaultReadObject, so it is then
	 * derived from shopKeeperName.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, 
    IOException {
		in.defaultReadObject();
		if(shopKeeperNameText == null) {
			shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
		}
	}
}
