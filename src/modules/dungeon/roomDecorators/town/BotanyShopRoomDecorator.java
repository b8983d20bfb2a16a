/*
 * Decorates a town room as a botany shop during map generation. _apply works out the walkway,
 * registers a shop built from the "botany_shop" data and places a shopkeeper carrying the identity
 * stored by setNpcIdentity. It then reserves an alchemy shelf, counter, shelves, sign and owned
 * lootable barrels, crates and a cupboard, plus a table, along the room's edges. setNpcIdentity
 * has to run before _apply, and readObject restores the localizable name for older saved data.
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

public class BotanyShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {
    /**
     * Held fixed so that saved decorators can still be deserialized.
     */
    private static final long serialVersionUID = 1731266360693075331L;
    
    /**
     * Returns the id copied in _apply; it is 0 until _apply has run.
     */
    @Override
    public int getBuildingOwnerEntityId() {
        return npcEntityId;
    }

    public BotanyShopRoomDecorator() {
        super("botany_shop");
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
     * The shop and shopkeeper come before any furniture. The counter is placed before
     * assignShopWanderArea receives the shopkeeper. The results of the applyTo calls are not
     * checked, so a request that finds no room is simply skipped.
     */
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        
        // assign shop
        Shop shopData = ShopBank.instance.get("botany_shop");
        ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, room);
        // The shopKey of this shop is copied onto the shopkeeper below.
        room.placedShops.add(shop);
        
        // place shopkeeper
        MapPosition position = map.randomValidSpot(room.mapArea());
        Monster monster = MonsterBank.instance.get("shopkeeper");
        PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
        shopKeeper.dialogKey = "botany";
        shopKeeper.npcType = NpcType.Botany;
        shopKeeper.shopKey = shop.shopKey;
        shopKeeper.entityId = shopKeeperEntityId;
        shopKeeper.entityName = shopKeeperName;
        shopKeeper.entityNameText = shopKeeperNameText;
        shopKeeper.physique = shopKeeperPhysique;
        room.monsters.add(shopKeeper);
        map.markOccupied(monster, position);
        // Unboxing needs the id set by setNpcIdentity; a null id throws NullPointerException.
        npcEntityId = shopKeeperEntityId;
        
        //north decorations
        
        PlacementRequest.placeFeatureFull("alchemy_shelf_north")
            .atLocation(PlacementLocation.NorthEdge)
            .withWestPadding(1)
            .withEastPadding(1)
            .applyTo(map.tileReservation, room);
        
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
        
        FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);
        
        FeaturePlacementUtil.placeSign(map, room, "sign_flower");
        
        // Two barrels are requested on the south edge and two crates on the west edge, all with
        // their loot marked as owned.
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
        
        // The cupboard and the table both sit on the east edge with one free tile to their west.
        PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
            .atLocation(PlacementLocation.EastEdge)
            .setLootAsOwned()
            .withWestPadding(1)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeFeatureFull("table1x3_1")
            .atLocation(PlacementLocation.EastEdge)
            .withWestPadding(1)
            .applyTo(map.tileReservation, room);
    }

    /**
     * Stores the identity for _apply to copy onto the shopkeeper; the int id is boxed into
     * shopKeeperEntityId.
     */
    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        this.shopKeeperEntityId = entityId;
        this.shopKeeperName = name;
        this.shopKeeperNameText = nameText;
        this.shopKeeperPhysique = physique;
    }
    /**
     * After defaultReadObject, a null shopKeeperNameText from older saved data is rebuilt from
     * shopKeeperName.
     */
    private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
        stream.defaultReadObject();
        
        // compatibility
        if (this.shopKeeperNameText == null) {
            this.shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
        }
    }
}
