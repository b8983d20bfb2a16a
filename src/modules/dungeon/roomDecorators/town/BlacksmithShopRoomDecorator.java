/*
 * Turns a room into a general smithy. A walkway is laid out, a shop is stocked from the fixed
 * "blacksmith_shop" bank entry, and a shopkeeper NPC tied to that shop is placed at a random valid
 * spot. The room is then given a workbench, counter, anvil sign, weapon rack, two dummies on the
 * south edge and a few owned containers. Unlike the blades and bludgeons rooms, the shop key here
 * is fixed in code. The keeper identity from setNpcIdentity is still needed before _apply, which
 * also records the owner id.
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

public class BlacksmithShopRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {
    /**
     * Keeps the serialized form stable so saved decorators still read back into this class.
     */
    private static final long serialVersionUID = -3665217794601393819L;

    /**
     * Set from the keeper's id in _apply; 0 until then.
     */
    public int npcEntityId;

    @Override
    public int getBuildingOwnerEntityId() {
        return npcEntityId;
    }

    public BlacksmithShopRoomDecorator() {
        super("blacksmith_shop");
    }

    /**
     * Identity supplied by setNpcIdentity; null until it is called.
     */
    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator walkwayCalculator = new RoomWalkwayCalculator();
        // Computed before any placement in the room.
        walkwayCalculator.determineWalkway(map, room.mapArea());

        // The bank key is fixed here, so this smithy always uses the same shop entry.
        Shop shop = ShopBank.instance.get("blacksmith_shop");
        ShopInventory inv = new ShopInventory(shop, shop.currencyAmount, shop.currency);
        PlacedShop placedShop = new PlacedShop(inv, room);
        room.placedShops.add(placedShop);

        // The keeper's position is picked at random among the valid tiles of the room.
        MapPosition p = map.randomValidSpot(room.mapArea());
        Monster spr = MonsterBank.instance.get("shopkeeper");

        PlacedMonster pm = new PlacedMonster(spr, room, p, true);
        pm.dialogKey = "blacksmith";
        pm.npcType = NpcType.Blacksmith;
        // The keeper refers to the shop just added through that shop's key.
        pm.shopKey = placedShop.shopKey;

        pm.entityId = shopKeeperEntityId;
        pm.entityName = shopKeeperName;
        pm.entityNameText = shopKeeperNameText;
        pm.physique = shopKeeperPhysique;

        room.monsters.add(pm);
        map.markOccupied(spr, p);
        // Throws NullPointerException on unboxing if no identity was set, and by then the keeper
        // has already been added to the room.
        npcEntityId = shopKeeperEntityId;

        // Placed first, so the workbench gets the north edge with one tile of padding to the west
        // and east.
        PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .applyTo(map.tileReservation, room);

        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
        // The shopkeeper's wander area is assigned only after pm exists.
        FeaturePlacementUtil.assignShopWanderArea(room, pm);
        FeaturePlacementUtil.placeSign(map, room, "sign_anvil");

        PlacementRequest.placeFeatureFull("weaponrack_1_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .applyTo(map.tileReservation, room);

        // Two identical south-edge requests each keep clearance west, east and north, so the
        // second dummy must fit apart from the first.
        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.SouthEdge)
                .withWestPadding(1).withEastPadding(1).withNorthPadding(1)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeFeatureFull("trainingdummy_1_north")
                .atLocation(PlacementLocation.SouthEdge)
                .withWestPadding(1).withEastPadding(1).withNorthPadding(1)
                .applyTo(map.tileReservation, room);

        // This south-edge crate is placed after the dummies and uses whatever space they left.
        PlacementRequest.placeLootableFeature("crate", "town_crate")
                .setLootAsOwned()
                .atLocation(PlacementLocation.SouthEdge)
                .applyTo(map.tileReservation, room);

        // A crate and a barrel on the west edge finish the room; both are marked as owned loot.
        PlacementRequest.placeLootableFeature("crate", "town_crate")
                .setLootAsOwned()
                .atLocation(PlacementLocation.WestEdge)
                .applyTo(map.tileReservation, room);

        PlacementRequest.placeLootableFeature("barrel", "town_barrel")
                .setLootAsOwned()
                .atLocation(PlacementLocation.WestEdge)
                .applyTo(map.tileReservation, room);
    }

    /**
     * Only stores the values; they reach a room only when _apply runs afterwards.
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
     * Once default deserialization finishes, a missing localizable name is rebuilt from
     * shopKeeperName.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        if (shopKeeperNameText == null)
            shopKeeperNameText = LocalizableText.getCompatible(shopKeeperName);
    }
}
