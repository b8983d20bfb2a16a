/*
 * Decorates a town room as a fightmaster's shop with one shopkeeper and training furniture. _apply
 * computes the walkway and creates a shop from the "fightmaster_shop" ShopBank entry. It places a
 * "shopkeeper" monster with the Fightmaster NPC type, the identity stored by setNpcIdentity and
 * the shop's key. It then lays out a fixed set of items against map.tileReservation: workbench,
 * counter, sign, three training dummies, table, cupboard, two crates and a barrel, with no
 * shelves. The keeper's id is copied into npcEntityId during _apply and reported as building
 * owner, and readObject rebuilds a missing name text after loading.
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

public class FightmasterShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {
    

    // uid

    private static final long serialVersionUID = 4471905538221640913L;

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // HasBuildingOwner

    @Override
    public int getBuildingOwnerEntityId() {
        // npcEntityId is assigned only in _apply, so this returns 0 until _apply has run.
        return this.npcEntityId;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // constructor

    public FightmasterShopRoomDecorator() {
        super("fightmaster_shop");
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // variables
    
    public int npcEntityId;
    /**
     * Stays null until setNpcIdentity runs; _apply unboxes it, and a null value there throws
     * NullPointerException.
     */
    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // RoomDecoration

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        // determine walkway area
        RoomWalkwayCalculator walkway = new RoomWalkwayCalculator();
        walkway.determineWalkway(map, room.mapArea());

        // create shop
        Shop shopData = ShopBank.instance.get("fightmaster_shop");
        // The inventory is seeded with the shop definition's currencyAmount and currency.
        ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);

        PlacedShop shop = new PlacedShop(shopInventory, room);
        // The shop is added to the room before the keeper exists, so its shopKey is ready to copy
        // onto the keeper.
        room.placedShops.add(shop);
        
        // create shop keeper
        MapPosition spawnPosition = map.randomValidSpot(room.mapArea());
        // Same "shopkeeper" monster as the other shops; only the dialog key, NPC type and shop key
        // set below differ.
        Monster shopKeeperType = MonsterBank.instance.get("shopkeeper");
        PlacedMonster shopKeeper = new PlacedMonster(shopKeeperType, room, spawnPosition, true);

        shopKeeper.dialogKey = "fightmaster";
        shopKeeper.npcType = NpcType.Fightmaster;
        shopKeeper.shopKey = shop.shopKey;
        shopKeeper.entityId = this.shopKeeperEntityId;
        shopKeeper.entityName = this.shopKeeperName;
        shopKeeper.entityNameText = this.shopKeeperNameText;
        shopKeeper.physique = this.shopKeeperPhysique;
        room.monsters.add(shopKeeper);
        // The keeper's tile, chosen by randomValidSpot before any furniture, is recorded as
        // occupied.
        map.markOccupied(shopKeeperType, spawnPosition);
        // Unboxing here requires setNpcIdentity to have supplied an id before _apply.
        this.npcEntityId = this.shopKeeperEntityId;

        // work bench
        PlacementRequest.placeFeature("workbench_station_north") //
        .atLocation(PlacementLocation.NorthEdge).withWestPadding(1).withEastPadding(1) //
        .applyTo(map.tileReservation, room);

        // counter
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        // The wander area is assigned immediately after the counter is placed and before the
        // dummies and the other furniture.
        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);

        // sign
        FeaturePlacementUtil.placeSign(map, room, "sign_unarmed");
        
        // training dummy
        PlacementRequest.placeFeatureFull("trainingdummy_1_north") //
        .atLocation(PlacementLocation.NorthEdge).withSouthPadding(1) //
        .applyTo(map.tileReservation, room);
        // The first dummy sits on the north edge; this and the next identical request each place
        // another dummy on the west edge, padded on three sides.
        PlacementRequest.placeFeatureFull("trainingdummy_1_north") //
        .atLocation(PlacementLocation.WestEdge).withNorthPadding(1).withEastPadding(1).withSouthPadding(1) //
        .applyTo(map.tileReservation, room);
        PlacementRequest.placeFeatureFull("trainingdummy_1_north") //
        .atLocation(PlacementLocation.WestEdge).withNorthPadding(1).withEastPadding(1).withSouthPadding(1) //
        .applyTo(map.tileReservation, room);

        // table
        PlacementRequest.placeFeatureFull("table1x3_1").atLocation(PlacementLocation.EastEdge).withWestPadding(1).applyTo(map.tileReservation, room);
        
        // The cupboard and the table both target the east edge; the table's request is applied
        // first.
        PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard") //
        .atLocation(PlacementLocation.EastEdge).setLootAsOwned().withWestPadding(1).applyTo(map.tileReservation, room);
        
        // crates
        PlacementRequest.placeLootableFeature("crate", "town_crate").setLootAsOwned().atLocation(PlacementLocation.SouthEdge) //
        .applyTo(map.tileReservation, room);
        // Both crates go to the south edge with owned loot.
        PlacementRequest.placeLootableFeature("crate", "town_crate").setLootAsOwned().atLocation(PlacementLocation.SouthEdge) //
        .applyTo(map.tileReservation, room);

        // barrel
        PlacementRequest.placeLootableFeature("barrel", "town_barrel").setLootAsOwned().atLocation(PlacementLocation.WestEdge) //
        .applyTo(map.tileReservation, room);
    }
    
    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        // Stores the identity for the next _apply without touching npcEntityId.
        this.shopKeeperEntityId = entityId;
        this.shopKeeperName = name;
        this.shopKeeperNameText = nameText;
        this.shopKeeperPhysique = physique;
    }
    
    // ----------------------------------------------------------------------------------------------------------------------------------------
    // persistence

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        // A null name text left after defaultReadObject is rebuilt from shopKeeperName through
        // LocalizableText.getCompatible.
        if (shopKeeperNameText == null)
            shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
    }
}
