/*
 * Furnishes a room as a blade smithy. A walkway is found first, then a shop is stocked under the
 * current shopKey and a shopkeeper NPC is placed and linked to it. After that the edges get a
 * workbench, counter, sword sign, weapon rack, training dummies, a table and owned containers. The
 * shop key defaults to the blades entry but can be swapped through the faction-shop setter, and
 * the keeper's identity comes from setNpcIdentity. Both must be set before _apply, which reads
 * them once. The keeper's id then becomes the building owner.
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

public class BlacksmithBladesShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity, HasFactionShop {
    /**
     * Pins the serialized form so that saved decorators still load against this class.
     */
    private static final long serialVersionUID = -1178343022482437061L;

    /**
     * Owner id copied from the keeper by _apply; it stays 0 until _apply runs.
     */
    public int npcEntityId;

    @Override
    public int getBuildingOwnerEntityId() {
        return npcEntityId;
    }

    public BlacksmithBladesShopRoomDecorator() {
        super("blacksmith_blades_shop");
    }

    /**
     * Default bank key. setShopKey replaces it, but _apply reads it only when it runs, so a change
     * reaches only rooms decorated afterwards.
     */
    private String shopKey = "blacksmith_blades_shop";

    @Override
    public String getShopKey() {
        return shopKey;
    }

    @Override
    public void setShopKey(String shopKey) {
        this.shopKey = shopKey;
    }

    /**
     * Keeper identity supplied by setNpcIdentity; all null until then.
     */
    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator walkwayCalculator = new RoomWalkwayCalculator();
        // Runs on the full room area before any shop, NPC or feature is added.
        walkwayCalculator.determineWalkway(map, room.mapArea());

        // Uses the current shopKey, so an override changes the stock, while the dialog key and NPC
        // type below stay those of the blade smith.
        Shop shop = ShopBank.instance.get(shopKey);
        // Seeds the inventory with the shop's own currency amount and currency.
        ShopInventory inv = new ShopInventory(shop, shop.currencyAmount, shop.currency);
        PlacedShop placedShop = new PlacedShop(inv, room);
        room.placedShops.add(placedShop);

        // A random valid spot inside the room, so the keeper's position differs from one
        // generation to the next.
        MapPosition p = map.randomValidSpot(room.mapArea());
        Monster spr = MonsterBank.instance.get("shopkeeper");

        PlacedMonster pm = new PlacedMonster(spr, room, p, true);
        pm.dialogKey = "blacksmith_blades";
        pm.npcType = NpcType.BlacksmithBlades;
        // Links the keeper to the shop just added to room.placedShops through its key.
        pm.shopKey = placedShop.shopKey;

        // Copied as stored; a decorator that never received an identity passes nulls here.
        pm.entityId = shopKeeperEntityId;
        pm.entityName = shopKeeperName;
        pm.entityNameText = shopKeeperNameText;
        pm.physique = shopKeeperPhysique;

        room.monsters.add(pm);
        map.markOccupied(spr, p);
        // Integer-to-int unboxing throws NullPointerException when no identity was set, and by
        // then the keeper is already in the room.
        npcEntityId = shopKeeperEntityId;

        // Unlike the armoury, this workbench asks for west and east padding only, and the weapon
        // rack below supplies the south clearance on the same north edge.
        PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .applyTo(map.tileReservation, room);

        // The wander area is assigned to pm, so it depends on the keeper created above.
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        FeaturePlacementUtil.assignShopWanderArea(room, pm);
        FeaturePlacementUtil.placeSign(map, room, "sign_sword");

        PlacementRequest.placeFeatureFull("weaponrack_1_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        // Two identical dummy requests on the west edge each ask for clearance north, east and
        // south, so the second must find room apart from the first.
        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.WestEdge)
                .withNorthPadding(1).withEastPadding(1).withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.WestEdge)
                .withNorthPadding(1).withEastPadding(1).withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeFeatureFull("table1x3_1")
                .atLocation(PlacementLocation.EastEdge)
                .withWestPadding(1)
                .applyTo(map.tileReservation, room);

        // One tile is kept clear to the west, the side facing into the room from the east edge.
        PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
                .atLocation(PlacementLocation.EastEdge)
                .setLootAsOwned()
                .withWestPadding(1)
                .applyTo(map.tileReservation, room);

        // Each of these three identical requests places its own owned crate on the south edge.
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

        // Two owned barrels go on the west edge after the dummies, so they only get the space the
        // dummies left.
        PlacementRequest.placeLootableFeature("barrel", "town_barrel")
                .setLootAsOwned()
                .atLocation(PlacementLocation.WestEdge)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeLootableFeature("barrel", "town_barrel")
                .setLootAsOwned()
                .atLocation(PlacementLocation.WestEdge)
                .applyTo(map.tileReservation, room);
    }

    /**
     * Stores the identity for a later _apply; it does not change a room already decorated.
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
     * After default deserialization, a null localizable name is rebuilt from the plain
     * shopKeeperName.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        if (shopKeeperNameText == null)
            shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
    }
}
