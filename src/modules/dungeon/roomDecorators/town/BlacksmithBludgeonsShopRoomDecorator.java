/*
 * Fits out a room as a bludgeon smithy. After the walkway is found, the shop named by shopKey is
 * stocked and a shopkeeper NPC is placed beside it with the bludgeons dialog and type. The room
 * edges then receive a workbench, counter, hammer sign, weapon rack, two dummies, a table and
 * owned crates. shopKey can be replaced through the faction-shop interface, and the keeper's
 * identity comes in through setNpcIdentity. _apply reads both only once, when it runs.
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

public class BlacksmithBludgeonsShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity, HasFactionShop {
    /**
     * Fixed serial id so that stored decorators still deserialize into this class.
     */
    private static final long serialVersionUID = -1710083797581053653L;

    /**
     * Becomes the keeper's id during _apply; 0 before that, and that is what
     * getBuildingOwnerEntityId returns.
     */
    public int npcEntityId;

    @Override
    public int getBuildingOwnerEntityId() {
        return npcEntityId;
    }

    public BlacksmithBludgeonsShopRoomDecorator() {
        super("blacksmith_bludgeons_shop");
    }

    /**
     * The default key differs from the decorator name passed to super; _apply looks up the shop
     * only by this field.
     */
    private String shopKey = "bludgeons_shop";

    @Override
    public String getShopKey() {
        return shopKey;
    }

    @Override
    public void setShopKey(String shopKey) {
        this.shopKey = shopKey;
    }

    /**
     * Filled by setNpcIdentity; the placed keeper gets these values as they are at _apply time.
     */
    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator walkwayCalculator = new RoomWalkwayCalculator();
        walkwayCalculator.determineWalkway(map, room.mapArea());

        // An override set through setShopKey before _apply changes which bank entry stocks this
        // shop.
        Shop shop = ShopBank.instance.get(shopKey);
        ShopInventory inv = new ShopInventory(shop, shop.currencyAmount, shop.currency);
        PlacedShop placedShop = new PlacedShop(inv, room);
        room.placedShops.add(placedShop);

        // Random valid tile in the room for the keeper.
        MapPosition p = map.randomValidSpot(room.mapArea());
        Monster spr = MonsterBank.instance.get("shopkeeper");

        PlacedMonster pm = new PlacedMonster(spr, room, p, true);
        pm.dialogKey = "blacksmith_bludgeons";
        pm.npcType = NpcType.BlacksmithBludgeons;
        // Ties the NPC to the placed shop's key rather than to the decorator's own name.
        pm.shopKey = placedShop.shopKey;

        pm.entityId = shopKeeperEntityId;
        pm.entityName = shopKeeperName;
        pm.entityNameText = shopKeeperNameText;
        pm.physique = shopKeeperPhysique;

        room.monsters.add(pm);
        map.markOccupied(spr, p);
        // Unboxing a null shopKeeperEntityId here throws NullPointerException, so setNpcIdentity
        // has to run first.
        npcEntityId = shopKeeperEntityId;

        // The workbench takes the north edge first, with one tile free on each side horizontally.
        PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .applyTo(map.tileReservation, room);

        // The wander area depends on pm, so it is assigned only after the keeper exists.
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        FeaturePlacementUtil.assignShopWanderArea(room, pm);
        FeaturePlacementUtil.placeSign(map, room, "sign_hammer");

        PlacementRequest.placeFeatureFull("weaponrack_1_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        // Both dummies go on the east edge with different padding: this one keeps east clearance
        // and the next keeps north clearance, and both keep the west and south sides free.
        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.EastEdge)
                .withWestPadding(1).withEastPadding(1).withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.EastEdge)
                .withWestPadding(1).withNorthPadding(1).withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        // The table takes west-edge space before the three crates, which fit around it.
        PlacementRequest.placeFeatureFull("table1x3_1")
                .atLocation(PlacementLocation.WestEdge)
                .applyTo(map.tileReservation, room);

        // Each of the three identical requests adds another owned crate on the west edge.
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
    }

    /**
     * Stores the keeper identity for the next _apply.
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
     * Deserialization hook: if no localizable name was restored, one is built from shopKeeperName.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        if (shopKeeperNameText == null)
            shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
    }
}
