/*
 * Decorates a town room as a book shop during map generation. _apply works out the room's walkway
 * and registers a shop inventory built from the "book_shop" shop data. It then places a shopkeeper
 * at a random valid spot, giving it the identity stored earlier by setNpcIdentity, and reserves
 * tiles for a study bench, counter, sign and bookshelves. setNpcIdentity has to run before _apply,
 * because _apply unboxes the stored entity id. The decorator is serializable, and readObject
 * rebuilds the localizable name for data saved without it.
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
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.BookShelves2_Placeable_FeaturePattern;
import dot.mapgen3.patterns.BookShelvesLine2_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;

public class BookShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {
    /**
     * Held fixed so that decorators written by Java serialization can still be read back.
     */
    private static final long serialVersionUID = 6109961160963540974L;
    
    /**
     * Returns the id copied from shopKeeperEntityId in _apply; until _apply runs it is the int
     * default 0.
     */
    @Override
    public int getBuildingOwnerEntityId() {
        return npcEntityId;
    }

    public BookShopRoomDecorator() {
        super("book_shop");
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
     * The order matters: walkway first, then the shop and its keeper, then the features, each of
     * which reserves tiles in map.tileReservation for this room.
     */
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        
        // assign shop
        Shop shopData = ShopBank.instance.get("book_shop");
        ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, room);
        // The shopKey of this registered shop is what links the shopkeeper to it below.
        room.placedShops.add(shop);
        
        // place shopkeeper
        MapPosition position = map.randomValidSpot(room.mapArea());
        Monster monster = MonsterBank.instance.get("shopkeeper");
        PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
        shopKeeper.dialogKey = "book";
        shopKeeper.npcType = NpcType.Book;
        shopKeeper.shopKey = shop.shopKey;
        shopKeeper.entityId = shopKeeperEntityId;
        shopKeeper.entityName = shopKeeperName;
        shopKeeper.entityNameText = shopKeeperNameText;
        shopKeeper.physique = shopKeeperPhysique;
        room.monsters.add(shopKeeper);
        // The shopkeeper's tile is recorded in the shared map context before any furniture is
        // requested.
        map.markOccupied(monster, position);
        // Unboxes the Integer stored by setNpcIdentity, so that call must come first; a null id
        // throws NullPointerException here.
        npcEntityId = shopKeeperEntityId;
        
        PlacementRequest.placeFeature("study_bench_north")
            .atLocation(PlacementLocation.NorthEdge)
            .withWestPadding(1)
            .withEastPadding(1)
            .applyTo(map.tileReservation, room);
        
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
        
        FeaturePlacementUtil.placeSign(map, room, "sign_feather");
        
        placeNorthShelves(map, room);
        placeSmallShelves(map, room);
    }

    /**
     * Lays columns of small bookshelves every third x, starting at row 2, then requests two shelf
     * patterns at the centre. With a room 10 wide and a west door, startX is 1 and endX is 2, so x
     * runs 1, 4, 7 (the limit is 8). With an east door the limit drops to 7, so x runs 0, 3, 6.
     */
    private void placeSmallShelves(MapGenContext map, MapRoom room) {
        Direction door = room.getDoorDirection();
        
        int startX = 0;
        if (door == Direction.West)
            startX = 1; // avoid doorway

        int endX = 2;
        if (door == Direction.East)
            endX = 3; // avoid doorway

        for (int x = startX; x <= room.size.width - endX; x += 3) {
            PlacementRequest.placeFeatureFull( MapUtil.getRandomSmallBookshelf2() )
                .withNorthPadding(1)
                .withSouthPadding(1)
                .tileVertically()
                .startingAt(x, 2)
                .applyTo(map.tileReservation, room);
        }

        PlacementRequest.placePatternFull( new BookShelves2_Placeable_FeaturePattern(false, "bookshelf_small") )
            .atLocation(PlacementLocation.Center)
            .withPadding(1)
            .applyTo(map.tileReservation, room);

        PlacementRequest.placePatternFull( new BookShelvesLine2_Placeable_FeaturePattern(false) )
            .atLocation(PlacementLocation.Center)
            .withPadding(1)
            .applyTo(map.tileReservation, room);
    }

    /**
     * Makes up to five requests for large lootable bookshelves along the north edge, each owned
     * and with one free tile to the south. Only the second request's result is checked, and it
     * gates the third.
     */
    private void placeNorthShelves(MapGenContext map, MapRoom room) {
        PlacementRequest.placeLootableFeature(MapUtil.getRandomLargeBookshelf(), "town_bookshelf")
            .setLootAsOwned()
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
        
        boolean success = PlacementRequest.placeLootableFeature(MapUtil.getRandomLargeBookshelf(), "town_bookshelf")
            .setLootAsOwned()
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
        
        // The non-short-circuit & still calls Utils.randBoolean when success is false, so a random
        // draw is made on every run.
        if (success & Utils.randBoolean())
            PlacementRequest.placeLootableFeature(MapUtil.getRandomLargeBookshelf(), "town_bookshelf")
                .setLootAsOwned()
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature(MapUtil.getRandomLargeBookshelf(), "town_bookshelf")
            .setLootAsOwned()
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
        
        PlacementRequest.placeLootableFeature(MapUtil.getRandomLargeBookshelf(), "town_bookshelf")
            .setLootAsOwned()
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
    }

    /**
     * Only stores the identity, boxing the int id; it reaches the map when _apply copies it onto
     * the placed shopkeeper.
     */
    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        this.shopKeeperEntityId = entityId;
        this.shopKeeperName = name;
        this.shopKeeperNameText = nameText;
        this.shopKeeperPhysique = physique;
    }
    /**
     * Java serialization calls this in place of the default read. Data saved before
     * shopKeeperNameText existed leaves it null after defaultReadObject, so it is rebuilt from the
     * plain name.
     */
    private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
        stream.defaultReadObject();
        
        // compatibility
        if (this.shopKeeperNameText == null) {
            this.shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
        }
    }
}
