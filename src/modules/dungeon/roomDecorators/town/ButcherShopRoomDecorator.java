/*
 * Decorates a town room as a butcher shop during map generation. _apply works out the walkway,
 * registers a shop built from the "butcher_shop" data and places a shopkeeper that takes the
 * identity stored by setNpcIdentity. It then reserves a cooking station, counter, shelves and
 * sign, followed by a table and several owned lootable cupboards, crates and barrels along each
 * edge. setNpcIdentity has to come before _apply, and readObject fills in the localizable name for
 * older saved data.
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

public class ButcherShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {
    /**
     * Held fixed so that saved decorators keep deserializing.
     */
    private static final long serialVersionUID = -9202869023268820634L;
    
    /**
     * Returns the id copied in _apply, or 0 before _apply has run.
     */
    @Override
    public int getBuildingOwnerEntityId() {
        return npcEntityId;
    }

    public ButcherShopRoomDecorator() {
        super("butcher_shop");
    }

    /** The entity id of the shopkeeper. */
    public int npcEntityId;

    /** The entity id of the shopkeeper. */
    public Integer shopKeeperEntityId = null;

    /** The name of the shopkeeper. */
    public String shopKeeperName = null;

    /** The NPC physique data for the shopkeeper. */
    public SpriteBodypartPhysique shopKeeperPhysique = null;

    /** The localizable name of the shopkeeper. */
    public LocalizableText shopKeeperNameText = null;

    /**
     * Walkway, shop and shopkeeper come first, then the furniture. No applyTo result is checked,
     * so any placement that fails is left out without affecting the rest.
     */
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        
        // assign shop
        Shop shopData = ShopBank.instance.get("butcher_shop");
        ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, room);
        // The shopKey of this registered shop is what ties the shopkeeper to it.
        room.placedShops.add(shop);
        
        // place shopkeeper
        MapPosition position = map.randomValidSpot(room.mapArea());
        Monster monster = MonsterBank.instance.get("shopkeeper");
        PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
        shopKeeper.dialogKey = "butcher";
        shopKeeper.npcType = NpcType.Butcher;
        shopKeeper.shopKey = shop.shopKey;
        shopKeeper.entityId = shopKeeperEntityId;
        shopKeeper.entityName = shopKeeperName; 
        shopKeeper.entityNameText = shopKeeperNameText;
        shopKeeper.physique = shopKeeperPhysique;
        room.monsters.add(shopKeeper);
        map.markOccupied(monster, position);
        // The Integer from setNpcIdentity is unboxed here, so a null id throws
        // NullPointerException.
        npcEntityId = shopKeeperEntityId; 
        
        //north decorations
        
        PlacementRequest.placeFeature("cooking_station_north")
            .atLocation(PlacementLocation.NorthEdge)
            .withWestPadding(1)
            .withEastPadding(1)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
        
        // The counter is reserved before assignShopWanderArea is given the shopkeeper.
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
        
        FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);
        
        FeaturePlacementUtil.placeSign(map, room, "sign_meat");
        
        // The table and the cupboard after it are asked for on the north edge, behind the cooking
        // station that was requested first.
        PlacementRequest.placeFeatureFull( "table3x1_1" )
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature("cupboard_1_north", "town_cupboard")
            .atLocation(PlacementLocation.NorthEdge)
            .setLootAsOwned()
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
        
        // Two cupboards on the west edge each keep one free tile to the east.
        PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard")
            .atLocation(PlacementLocation.WestEdge)
            .setLootAsOwned()
            .withEastPadding(1)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard")
            .atLocation(PlacementLocation.WestEdge)
            .setLootAsOwned()
            .withEastPadding(1)
            .applyTo(map.tileReservation, room);
        
        // Two crates are requested on the south edge and then three barrels on the east edge, each
        // with its loot marked as owned.
        PlacementRequest.placeLootableFeature("crate", "town_crate")
            .setLootAsOwned()
            .atLocation(PlacementLocation.SouthEdge)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature("crate", "town_crate")
            .setLootAsOwned()
            .atLocation(PlacementLocation.SouthEdge)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature("barrel", "town_barrel")
            .setLootAsOwned()
            .atLocation(PlacementLocation.EastEdge)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature("barrel", "town_barrel")
            .setLootAsOwned()
            .atLocation(PlacementLocation.EastEdge)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature("barrel", "town_barrel")
            .setLootAsOwned()
            .atLocation(PlacementLocation.EastEdge)
            .applyTo(map.tileReservation, room);
    }

    /**
     * Stores the identity that _apply later copies onto the placed shopkeeper, boxing the int id.
     */
    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        this.shopKeeperEntityId = entityId;
        this.shopKeeperName = name;
        this.shopKeeperNameText = nameText;
        this.shopKeeperPhysique = physique;
    }
    /**
     * After the default fields are read, a missing localizable name is rebuilt from shopKeeperName
     * so that older saved data still carries one.
     */
    private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
        stream.defaultReadObject();
        
        // compatibility
        if (this.shopKeeperNameText == null) {
            this.shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
        }
    }
}
