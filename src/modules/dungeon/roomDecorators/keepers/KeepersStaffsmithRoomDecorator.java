/*
 * Builds a staffsmith shop room run by a keepers_steward shopkeeper. After the walkway and walls,
 * it creates the keepers_staffs_shop inventory and PlacedShop and places the keeper, linked by
 * shopKey. The workbench goes in next, then the counter, the keeper's wander area and a sign, and
 * last a campfire and potted plants. Identity set through setNpcIdentity is copied onto the
 * keeper, and readObject restores a missing localizable name.
 */
package modules.dungeon.roomDecorators.keepers;

import dot.data.monsters.MonsterBank;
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
import dot.mapgen3.RoomWallShaper;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class KeepersStaffsmithRoomDecorator extends RoomDecorator implements HasNpcIdentity {

    private static final long serialVersionUID = -8673374820493236961L;

    public KeepersStaffsmithRoomDecorator() {
        super("keepers_staffsmith");
    }


    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;


    @Override
    public MapSize getPreferredSize() {
        // The size is fixed at 8 by 8.
        return new MapSize(8, 8);
    }


    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        RoomWallShaper roomWallShaper = new RoomWallShaper();
        roomWallShaper.execute(map, room);

        // Shop and monster are fetched with get rather than getSafe, and their results are used
        // directly with no null branch.
        var shopData = ShopBank.instance.get("keepers_staffs_shop");
        var shopInventory = new ShopInventory(
                shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, room);
        room.placedShops.add(shop);

        MapPosition position = map.randomValidSpot(room.mapArea());

        var monster = MonsterBank.instance.get("keepers_steward");
        PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
        shopKeeper.dialogKey = "keepers_staffsmith";
        shopKeeper.npcType = NpcType.DruidStaffsmith;

        // shopKey links the keeper to the PlacedShop that was just added to room.placedShops.
        shopKeeper.shopKey = shop.shopKey;

        shopKeeper.entityId = shopKeeperEntityId;
        shopKeeper.entityName = shopKeeperName;
        shopKeeper.entityNameText = shopKeeperNameText;
        shopKeeper.physique = shopKeeperPhysique;


        room.monsters.add(shopKeeper);


        // The workbench is reserved on the north edge, padded by one tile west and east, before
        // the shop counter. In this room it gets priority over the counter.
        PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .applyTo(map.tileReservation, room);


        room.mapArea();
        // The counter is placed after the workbench, and the wander area is assigned only once the
        // counter exists.
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room, true);

        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);

        FeaturePlacementUtil.placeSign(map, room, "sign_staff");

        // The campfire and plants come last, so they fill whatever space the shop furniture left
        // free.
        addCampfire(map, room);
        addPottedPlants(map, room);
    }

    /**
     * The campfire tries the centre with padding 1 first. On failure it falls back to the east
     * edge with no padding, and that result is not checked.
     */
    private void addCampfire(MapGenContext map, MapRoom room) {
        boolean success = PlacementRequest
                .placeFeature("campfire")
                .withPadding(1)
                .atLocation(PlacementLocation.Center)
                .applyTo(map.tileReservation, room);
        if (success) {
            return;
        }

        PlacementRequest
                .placeFeature("campfire")
                .atLocation(PlacementLocation.EastEdge)
                .applyTo(map.tileReservation, room);
    }

    /**
     * The plant count is 2 when the roll is below 0.15 and 3 below 0.30; otherwise it is
     * randInt(1, width - 1). For the 8-wide preferred size that is randInt(1, 7).
     */
    private void addPottedPlants(MapGenContext map, MapRoom room) {

        int amount = 0;
        double roll = Utils.randDouble();
        if (roll < 0.15) {
            amount = 2;
        } else if (roll < 0.30) {
            amount = 3;
        } else {
            amount = Utils.randInt(1, room.size.width - 1);
        }
        PlacementRequest
                .placeFeature(MapUtil::getPottedPlant)
                .placeMany(amount)
                .atLocation(PlacementLocation.NorthFitted)
                .applyTo(map.tileReservation, room);
    }


    /**
     * Stores the identity that _apply copies onto the shopkeeper, so it must be called before
     * _apply to take effect.
     */
    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        this.shopKeeperEntityId = entityId;
        this.shopKeeperName = name;
        this.shopKeeperNameText = nameText;
        this.shopKeeperPhysique = physique;
    }


    /**
     * Compatibility code for existing npcs.
     */
    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, java.io.IOException {
        in.defaultReadObject();
        // Fills shopKeeperNameText from shopKeeperName through LocalizableText.getCompatible when
        // the default read leaves it null.
        if (this.shopKeeperNameText == null) {
            this.shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
        }
    }
}
