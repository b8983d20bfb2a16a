/*
 * Turns a room into an armour smithy. It works out the room's walkway, then attaches a shop
 * stocked from the "blacksmith_armory_shop" bank entry. It places a shopkeeper NPC tied to that
 * shop and lines the room edges with a workbench, counter, sign, training dummies and owned loot
 * containers. The keeper's identity is given through setNpcIdentity and copied by _apply into the
 * NPC and into npcEntityId, which getBuildingOwnerEntityId reports. Every feature claims tiles
 * from the shared map.tileReservation in the order written, so earlier features get edge space
 * first.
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

public class BlacksmithArmoryShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {
    /**
     * Fixed so that serialized decorators keep matching this class; changing it makes streams
     * already written fail to deserialize.
     */
    private static final long serialVersionUID = 7154894986323649082L;

    /**
     * Keeper entity id set by _apply; it holds the int default 0 until then, so the building owner
     * reads 0 before the room is decorated.
     */
    public int npcEntityId;

    @Override
    public int getBuildingOwnerEntityId() {
        return npcEntityId;
    }

    public BlacksmithArmoryShopRoomDecorator() {
        super("blacksmith_armory_shop");
    }

    /**
     * Identity fields filled by setNpcIdentity and copied onto the placed keeper in _apply; all
     * four start null.
     */
    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        // The walkway is worked out over the whole room area before the shop, keeper or any
        // furniture is placed.
        RoomWalkwayCalculator walkwayCalculator = new RoomWalkwayCalculator();
        walkwayCalculator.determineWalkway(map, room.mapArea());

        Shop shop = ShopBank.instance.get("blacksmith_armory_shop");
        // The inventory starts with the currency amount and currency type taken from the bank
        // entry.
        ShopInventory inv = new ShopInventory(shop, shop.currencyAmount, shop.currency);
        PlacedShop placedShop = new PlacedShop(inv, room);
        room.placedShops.add(placedShop);

        // The keeper's tile is drawn at random from the valid spots in the room, so it changes
        // between generations.
        MapPosition p = map.randomValidSpot(room.mapArea());
        Monster spr = MonsterBank.instance.get("shopkeeper");

        PlacedMonster pm = new PlacedMonster(spr, room, p, true);
        pm.dialogKey = "blacksmith_armory";
        pm.npcType = NpcType.BlacksmithArmourer;
        // The key comes from the placed shop, so the keeper points at the shop just added to this
        // room.
        pm.shopKey = placedShop.shopKey;

        // These carry over whatever setNpcIdentity stored; if it was never called, all four are
        // null.
        pm.entityId = shopKeeperEntityId;
        pm.entityName = shopKeeperName;
        pm.entityNameText = shopKeeperNameText;
        pm.physique = shopKeeperPhysique;

        room.monsters.add(pm);
        map.markOccupied(spr, p);
        // Unboxes the Integer; if setNpcIdentity was never called, this throws
        // NullPointerException after the keeper has already joined room.monsters.
        npcEntityId = shopKeeperEntityId;

        // The workbench claims the north edge first, with one tile of padding to the west, east
        // and south, ahead of the counter and the later dummy.
        PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        // Counter, wander area and sign follow the workbench; the wander area is given to pm, the
        // keeper just created.
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        FeaturePlacementUtil.assignShopWanderArea(room, pm);
        FeaturePlacementUtil.placeSign(map, room, "sign_armor");

        // This dummy also goes on the north edge and must fit beside the workbench in whatever
        // space the reservation has left.
        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.EastEdge)
                .withWestPadding(1).withNorthPadding(1).withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        // Two identical requests yield two owned cupboards on the west edge, each keeping one tile
        // clear to the east.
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

        PlacementRequest.placeFeatureFull("table1x3_1")
                .atLocation(PlacementLocation.EastEdge)
                .applyTo(map.tileReservation, room);

        // The three south-edge crate requests that follow are identical too, and each places a
        // separate owned crate.
        PlacementRequest.placeLootableFeature("crate", "town_crate")
                .setLootAsOwned()
                .atLocation(PlacementLocation.EastEdge)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeLootableFeature("barrel", "town_barrel")
                .setLootAsOwned()
                .atLocation(PlacementLocation.EastEdge)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeLootableFeature("crate", "town_crate")
                .setLootAsOwned()
                .atLocation(PlacementLocation.SouthEdge)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeLootableFeature("crate", "town_crate")
                .setLootAsOwned()
                .atLocation(PlacementLocation.SouthEdge)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeLootableFeature("crate", "town_crate")
                .setLootAsOwned()
                .atLocation(PlacementLocation.SouthEdge)
                .applyTo(map.tileReservation, room);
    }

    /**
     * Only stores the identity; it affects a room only if called before _apply.
     */
    @Override
    public void setNpcIdentity(int entityId,
                               String name,
                               LocalizableText nameText,
                               SpriteBodypartPhysique physique) {
        this.shopKeeperEntityId = entityId;
        this.shopKeeperName = name;
        this.shopKeeperNameText = nameText;
        this.shopKeeperPhysique = physique;
    }

    /**
     * Serialization hook: after the default field restore, a null localizable name is rebuilt from
     * shopKeeperName.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        if (shopKeeperNameText == null)
            shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
    }
}
