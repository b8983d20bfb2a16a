/*
 * Builds a healer shop room run by a keepers_steward shopkeeper. _apply sets up the walkway and
 * walls, then looks up the shop and creates its inventory and a PlacedShop. Next it places the
 * shopkeeper, linked to the shop by shopKey, and adds a brewing station, shop counter, wander
 * area, sign and potted plants. The shopkeeper's identity comes from setNpcIdentity, and
 * readObject fills in a missing localizable name after deserialization.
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

public class KeepersHealerRoomDecorator extends RoomDecorator implements HasNpcIdentity {

    private static final long serialVersionUID = 5015088162466641548L;

    public KeepersHealerRoomDecorator() {
        super("keepers_healer");
    }


    public Integer shopKeeperEntityId = null;
    public String shopKeeperName = null;
    public SpriteBodypartPhysique shopKeeperPhysique = null;
    public LocalizableText shopKeeperNameText = null;


    @Override
    public MapSize getPreferredSize() {
        // The size is fixed at 8 by 8, unlike the guild house's random size.
        return new MapSize(8, 8);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        RoomWallShaper roomWallShaper = new RoomWallShaper();
        roomWallShaper.execute(map, room);


        // getSafe lets a missing entry be handled here. The method logs a warning and returns,
        // leaving the walkway and wall shaping done but placing no shop, NPC or furniture.
        var shopData = ShopBank.instance.getSafe("keepers_healer_shop");
        if (shopData == null) {
            Logger.warning("Missing shop: keepers_healer_shop");
            return;
        }
        var shopInventory = new ShopInventory(
                shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, room);
        room.placedShops.add(shop);


        // The shopkeeper's position is a random valid spot in the room. It is picked before the
        // counter and other features are placed.
        MapPosition position = map.randomValidSpot(room.mapArea());

        var monster = MonsterBank.instance.getSafe("keepers_steward");
        // If the monster entry is missing, the method returns after the shop has already been
        // added to room.placedShops. The room then keeps a shop with no keeper and no counter or
        // decorations.
        if (monster == null) {
            Logger.warning("Missing monster: keepers_steward");
            return;
        }
        PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
        shopKeeper.dialogKey = "keepers_healer";
        shopKeeper.npcType = NpcType.DruidHealer;
        // shopKey ties this NPC to the PlacedShop created above, which is how the keeper is linked
        // to its inventory.
        shopKeeper.shopKey = shop.shopKey;

        shopKeeper.entityId = shopKeeperEntityId;
        shopKeeper.entityName = shopKeeperName;
        shopKeeper.entityNameText = shopKeeperNameText;
        shopKeeper.physique = shopKeeperPhysique;


        room.monsters.add(shopKeeper);


        room.mapArea();

        // The brewing station goes on the north edge with one tile of padding to the west and
        // east.
        PlacementRequest.placeFeature("brewing_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withWestPadding(1)
                .withEastPadding(1)
                .applyTo(map.tileReservation, room);

        // The counter is placed before assignShopWanderArea runs with the same room and keeper.
        FeaturePlacementUtil.placeShopCounter(map.tileReservation, room, true);


        FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
        FeaturePlacementUtil.placeSign(map, room, "sign_medicine");
        addPottedPlants(map, room);
    }

    /**
     * Same count scheme as the other keepers rooms, with no chance to skip. For example, 0.2 gives
     * 3 plants, and 0.5 in an 8-wide room gives randInt(1, 7).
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
     * Stores the identity that _apply later copies onto the shopkeeper, so it must be called
     * before _apply.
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
        // Rebuilds a missing shopKeeperNameText from shopKeeperName after default deserialization.
        if (this.shopKeeperNameText == null) {
            this.shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
        }
    }
}
