/*
 * Builds a robes shop room run by a keepers_steward shopkeeper. After the walkway and walls, it
 * creates the keepers_robes_shop inventory and PlacedShop, then places the shopkeeper and links it
 * by shopKey. The counter, wander area and sign follow, and then a workbench, two robe stands and
 * potted plants. Identity fields set through setNpcIdentity are copied onto the keeper, and
 * readObject fills a missing localizable name.
 */
package modules.dungeon.roomDecorators.keepers;

import dot.Logger;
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

public class KeepersRobesRoomDecorator extends RoomDecorator implements HasNpcIdentity {

    private static final long serialVersionUID = -1334436249001159793L;

    public KeepersRobesRoomDecorator() {
        super("keepers_robes");
    }


    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;

    @Override
    public MapSize getPreferredSize() {
        // The size is fixed at 9 wide by 6 high.
        return new MapSize(9, 6);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        RoomWallShaper roomWallShaper = new RoomWallShaper();
        roomWallShaper.execute(map, room);

        // A missing shop entry is logged and ends the method, after the walkway and walls are done
        // but before anything else is placed.
        var shopData = ShopBank.instance.getSafe("keepers_robes_shop");
        if (shopData == null) {
            Logger.warning("Missing shop: keepers_robes_shop");
            return;
        }
        var shopInventory = new ShopInventory(
                shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, room);
        room.placedShops.add(shop);


        // The keeper's spot is a random valid position in the room, chosen before any furniture is
        // reserved.
        MapPosition position = map.randomValidSpot(room.mapArea());

        var monster = MonsterBank.instance.getSafe("keepers_steward");
        // A missing monster entry ends the method with the shop already added to the room but
        // without a keeper or furniture.
        if (monster == null) {
            Logger.warning("Missing monster: keepers_steward");
            return;
        }
        PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
        shopKeeper.dialogKey = "keepers_robes";
        shopKeeper.npcType = NpcType.DruidClothier;

        shopKeeper.entityId = shopKeeperEntityId;
        shopKeeper.entityName = shopKeeperName;
        shopKeeper.entityNameText = shopKeeperNameText;
        shopKeeper.physique = shopKeeperPhysique;

        // Linking the keeper to the shop through shopKey connects this NPC to the inventory built
        // above.
        shopKeeper.shopKey = shop.shopKey;

        room.monsters.add(shopKeeper);

        // Here the counter, wander area and sign come before the workbench and robe stands. They
        // therefore get first pick of the reserved tiles.
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room, true);
        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
        FeaturePlacementUtil.placeSign(map, room, "sign_shirt");

        PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .applyTo(map.tileReservation, room);


        // Two robe stands are requested at the centre with one tile of padding. They are placed
        // after the counter and workbench, so they only fit where those left room.
        PlacementRequest
                .placeFeature("robe_stand")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .placeMany(2)
                .applyTo(map.tileReservation, room);

        addPottedPlants(map, room);
    }

    /**
     * The plant count is 2 when the roll is below 0.15 and 3 below 0.30; otherwise it is
     * randInt(1, width - 1). For a 9-wide room that is randInt(1, 8).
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
     * Fills the shopkeeper identity fields; _apply reads them when it creates the keeper, so this
     * has to happen first.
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
        // A null shopKeeperNameText after default deserialization is derived from shopKeeperName
        // through LocalizableText.getCompatible.
        if (this.shopKeeperNameText == null) {
            this.shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
        }
    }
}
