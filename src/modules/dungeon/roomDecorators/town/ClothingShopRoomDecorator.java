/*
 * Decorates a town room as a clothing shop run by one shopkeeper. _apply computes the walkway,
 * then builds a shop inventory from the "clothing_shop" ShopBank entry and adds it to the room. It
 * then places a "shopkeeper" monster carrying the identity stored by setNpcIdentity and the new
 * shop's key. A fixed set of furniture follows against map.tileReservation: workbench, counter,
 * shelves, sign, four cupboards, a table and three crates. _apply also copies the keeper's id into
 * npcEntityId, which is the value reported as building owner, and readObject rebuilds a missing
 * name text after loading.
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

public class ClothingShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {

    // uid

    private static final long serialVersionUID = -6255364442012055139L;

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // HasBuildingOwner

    @Override
    public int getBuildingOwnerEntityId() {
        // npcEntityId is a plain int assigned only inside _apply, so before _apply runs this
        // returns 0.
        return this.npcEntityId;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // constructor

    public ClothingShopRoomDecorator() {
        super("clothing_shop");
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // variables
    
    public int npcEntityId;
    /**
     * Boxed so it can stay null until setNpcIdentity runs; _apply unboxes it into npcEntityId,
     * which throws NullPointerException if it is still null.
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
        Shop shopData = ShopBank.instance.get("clothing_shop");
        // The inventory starts with the shop definition's own currencyAmount and currency.
        ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);

        PlacedShop shop = new PlacedShop(shopInventory, room);
        room.placedShops.add(shop);

        // create shop keeper
        MapPosition spawnPosition = map.randomValidSpot(room.mapArea());
        // The spawn position comes from map.randomValidSpot over the whole room and is chosen
        // before any furniture is placed.
        Monster shopKeeperType = MonsterBank.instance.get("shopkeeper");
        PlacedMonster shopKeeper = new PlacedMonster(shopKeeperType, room, spawnPosition, true);

        shopKeeper.dialogKey = "clothing";
        shopKeeper.npcType = NpcType.Clothing;
        // shopKey links this keeper to the PlacedShop just added to room.placedShops.
        shopKeeper.shopKey = shop.shopKey;
        shopKeeper.entityId = this.shopKeeperEntityId;
        shopKeeper.entityName = this.shopKeeperName;
        shopKeeper.entityNameText = this.shopKeeperNameText;
        shopKeeper.physique = this.shopKeeperPhysique;
        room.monsters.add(shopKeeper);
        // The spawn tile is marked occupied for the keeper's type right after the keeper joins
        // room.monsters.
        map.markOccupied(shopKeeperType, spawnPosition);
        // This unboxing requires setNpcIdentity to have run before _apply.
        this.npcEntityId = this.shopKeeperEntityId;

        // work bench
        PlacementRequest.placeFeature("workbench_station_north") //
        .atLocation(PlacementLocation.NorthEdge).withWestPadding(1).withEastPadding(1).withSouthPadding(1) //
        .applyTo(map.tileReservation, room);

        // counter
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        // The wander area is assigned right after the counter, before shelves and the remaining
        // furniture are placed.
        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);

        // shelf
        FeaturePlacementUtil.placeShopShelves(map.tileReservation, room);

        // sign
        FeaturePlacementUtil.placeSign(map, room, "sign_shirt");

        // cupboard
        PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard").atLocation(PlacementLocation.WestEdge) //
        .setLootAsOwned().withEastPadding(1).applyTo(map.tileReservation, room);
        // A second, identical west-edge request; each call is applied on its own, so two west
        // cupboards are requested, followed by one north and one east.
        PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard").atLocation(PlacementLocation.WestEdge) //
        .setLootAsOwned().withEastPadding(1).applyTo(map.tileReservation, room);
        PlacementRequest.placeLootableFeature("cupboard_1_north", "town_cupboard").atLocation(PlacementLocation.NorthEdge) //
        .setLootAsOwned().withSouthPadding(1).applyTo(map.tileReservation, room);
        PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard").atLocation(PlacementLocation.EastEdge) //
        .setLootAsOwned().withWestPadding(1).applyTo(map.tileReservation, room);

        // table
        PlacementRequest.placeFeatureFull("table3x1_1").atLocation(PlacementLocation.SouthEdge).withNorthPadding(1).applyTo(map.tileReservation, room);
        
        // crates
        PlacementRequest.placeLootableFeature("crate", "town_crate").setLootAsOwned().atLocation(PlacementLocation.EastEdge) //
        .applyTo(map.tileReservation, room);
        // Two crates are requested on the east edge and one on the south edge, all with owned
        // loot.
        PlacementRequest.placeLootableFeature("crate", "town_crate").setLootAsOwned().atLocation(PlacementLocation.EastEdge) //
        .applyTo(map.tileReservation, room);
        PlacementRequest.placeLootableFeature("crate", "town_crate").setLootAsOwned().atLocation(PlacementLocation.SouthEdge) //
        .applyTo(map.tileReservation, room);
    }
    
    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        // Only stores the values, which take effect when _apply builds the shopkeeper; npcEntityId
        // is not updated here.
        this.shopKeeperEntityId = entityId;
        this.shopKeeperName = name;
        this.shopKeeperNameText = nameText;
        this.shopKeeperPhysique = physique;
    }
    
    // ----------------------------------------------------------------------------------------------------------------------------------------
    // persistence

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        // After defaultReadObject restores the fields, a null name text is rebuilt from
        // shopKeeperName; an existing one is kept.
        if (shopKeeperNameText == null)
            shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
    }
}
