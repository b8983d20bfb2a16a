/*
 * Lays out a woodcutter's house split by a one-tile north–south wall. On the side of the entrance
 * is a 7-column workshop; the other side is living quarters, and the wall has a gap near
 * mid-height. _apply runs these steps in order: walkway, entry tile from the door, wall, area
 * split, entrance reservation, workshop decoration, living decoration, shop, then NPC. The NPC
 * reads the public entityId and npcName fields, so both are set before _apply. It also carries the
 * shop's key and can wander the whole room. entityId is copied into npcEntityId, which
 * getBuildingOwnerEntityId returns.
 */
package modules.dungeon.roomDecorators.town.special;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class WoodcutterHouseRoomDecorator extends RoomDecorator implements HasBuildingOwner {

    public WoodcutterHouseRoomDecorator() {
        super("woodcutter_house");
    }

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(HOUSE_WIDTH, HOUSE_HEIGHT);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        // determine the walkway of the room
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        // compute the dividing wall layout
        MapPosition entryTile = getEntryTile(room);
        boolean workshopOnWest = isWorkshopWest(room, entryTile);
        // With workshop on the west and x1 = 10, the wall is at x 17, giving a workshop of x
        // 10–16. With workshop on the east and x2 = 24, the wall is at 24−1−7 = 16, giving a
        // workshop of x 17–23. At the preferred width of 14, the other side gets 14−7−1 = 6
        // columns.
        int dividingWallX = workshopOnWest ? (int) room.x1() + WORKSHOP_WIDTH : (int) room.x2() - 1 - WORKSHOP_WIDTH;
        // The doorway row is y1 plus half the room height, which puts the gap in the wall near the
        // middle row.
        int doorwayY = (int) room.y1() + Utils.half(room.size.height);

        // build the dividing wall
        buildDividingWall(map, room, dividingWallX, doorwayY);

        // split the room into 2 areas
        MapArea westArea = new MapArea((int) room.x1(), (int) room.y1(), dividingWallX - (int) room.x1(),
                room.size.height);
        // The east area starts one column past the wall, so neither area includes the wall column.
        // For example, with wall 16 and x2 24, it covers x 17–23, width 7.
        MapArea eastArea = new MapArea(dividingWallX + 1, (int) room.y1(), (int) room.x2() - dividingWallX - 1,
                room.size.height);
        MapArea workshopArea = workshopOnWest ? westArea : eastArea;
        MapArea livingArea = workshopOnWest ? eastArea : westArea;

        // reserve the walkway through the entrance into the workshop
        reserveEntrance(map, room, workshopArea, entryTile);

        // decorate the workshop
        decorateWorkshop(map, room, workshopArea);

        // decorate the living quarters
        decorateLivingQuarters(map, room, livingArea);

        // add the shop
        PlacedShop shop = addShop(room);

        // add the woodcutter
        addWoodcutter(map, room, workshopArea, shop);
    }

    /**
     * Moves a door lying just outside one side of the room onto the adjacent interior tile. For
     * example, with x1 = 10, a door at (9, 12) maps to (10, 12). The west, east, north and south
     * checks run in that order, so a door outside two sides at once is treated by the first match.
     * The method returns null when there is no door or when the door lies within the room bounds.
     */
    private MapPosition getEntryTile(MapRoom room) {
        MapPosition door = room.doorPosition;
        if (door == null) {
            return null;
        }
        if (door.x < room.x1()) {
            return new MapPosition((int) room.x1(), door.y);
        } else if (door.x >= room.x2()) {
            return new MapPosition((int) room.x2() - 1, door.y);
        } else if (door.y < room.y1()) {
            return new MapPosition(door.x, (int) room.y1());
        } else if (door.y >= room.y2()) {
            return new MapPosition(door.x, (int) room.y2() - 1);
        } else {
            // the door lies inside the room
            return null;
        }
    }

    private boolean isWorkshopWest(MapRoom room, MapPosition entryTile) {
        // the workshop goes on the side of the entrance; west when there is no door
        if (entryTile == null) {
            return true;
        }
        // The entry counts as west when it falls in the first WORKSHOP_WIDTH columns. With x1 =
        // 10, x 16 gives west and x 17 gives east.
        return entryTile.x < (int) room.x1() + WORKSHOP_WIDTH;
    }

    private void reserveEntrance(MapGenContext map, MapRoom room, MapArea workshopArea, MapPosition entryTile) {
        if (entryTile == null) {
            return;
        }

        MapPosition door = room.doorPosition;

        // change in coordinate inward from the door
        int stepX = Integer.signum(entryTile.x - door.x);
        int stepY = Integer.signum(entryTile.y - door.y);

        // reserve the door tile
        reserveTile(map, door.x, door.y);

        // reserve the first 2 tiles just inside the door
        reserveTile(map, workshopArea, entryTile.x, entryTile.y);
        reserveTile(map, workshopArea, entryTile.x + stepX, entryTile.y + stepY);
    }

    /**
     * Ignores out-of-bounds coordinates. It also leaves any tile whose reservation value is
     * already 2 or more unchanged, so only lower values are overwritten with Reserved.
     */
    private void reserveTile(MapGenContext map, int x, int y) {
        if (!map.isInBounds(x, y)) {
            return;
        }
        if (map.tileReservation[x][y] >= 2) {
            return;
        }
        map.tileReservation[x][y] = ReserveTileType.Reserved;
    }

    private void reserveTile(MapGenContext map, MapArea area, int x, int y) {
        if (!area.contains(x, y)) {
            return;
        }
        reserveTile(map, x, y);
    }

    /**
     * Marks wall from y1 to doorwayY−1 and from doorwayY+1 to y2−1, leaving doorwayY open. For
     * example, with y1 = 5, y2 = 13 and doorwayY = 9, the north part covers 5–8 (length 4) and the
     * south part covers 10–12 (length 3). A segment of length zero is skipped.
     */
    private void buildDividingWall(MapGenContext map, MapRoom room, int dividingWallX, int doorwayY) {
        int y1 = (int) room.y1();
        int y2 = (int) room.y2();

        // north side of wall
        int northLength = doorwayY - y1;
        if (northLength > 0) {
            MapGenUtil.markAsWall(map, new MapArea(dividingWallX, y1, 1, northLength));
        }

        // south side of wall
        int southLength = y2 - (doorwayY + 1);
        if (southLength > 0) {
            MapGenUtil.markAsWall(map, new MapArea(dividingWallX, doorwayY + 1, 1, southLength));
        }

        // wall door
        map.tileReservation[dividingWallX - 1][doorwayY] = ReserveTileType.Reserved;
        map.tileReservation[dividingWallX][doorwayY] = ReserveTileType.Reserved;
        map.tileReservation[dividingWallX + 1][doorwayY] = ReserveTileType.Reserved;
    }

    /**
     * Every placement passes workshopArea to applyTo, confining it to the workshop. They run in
     * this order against the same tileReservation array.
     */
    private void decorateWorkshop(MapGenContext map, MapRoom room, MapArea workshopArea) {
        PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .withWestPadding(1)
                .withEastPadding(1)
                .applyTo(map.tileReservation, room, workshopArea);

        PlacementRequest.placeFeatureFull("shop_shelf_03")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .applyTo(map.tileReservation, room, workshopArea);

        PlacementRequest.placeFeature("desertcrypt_carpet")
                .atLocation(PlacementLocation.ExactCenter)
                .applyTo(map.tileReservation, room, workshopArea);

        PlacementRequest.placeFeature("wood_log")
                .atLocation(PlacementLocation.WestEdge)
                .withEastPadding(1)
                .withNorthPadding(1)
                .applyTo(map.tileReservation, room, workshopArea);

        // These two extra logs are requested with no location, unlike every other placement here.
        PlacementRequest.placeFeature("wood_log")
                .placeMany(2)
                .applyTo(map.tileReservation, room, workshopArea);

        PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard")
                .atLocation(PlacementLocation.WestEdge)
                .setLootAsOwned()
                .withEastPadding(1)
                .applyTo(map.tileReservation, room, workshopArea);

        PlacementRequest.placeFeature("shortbench")
                .atLocation(PlacementLocation.SouthEdge)
                .applyTo(map.tileReservation, room, workshopArea);
    }

    private void decorateLivingQuarters(MapGenContext map, MapRoom room, MapArea livingArea) {
        // Positions are given as (x, y) pairs with the flag true, all within livingArea; the beds
        // and the chest share row bedY.
        int bedY = 1;

        PlacementRequest.placeFeature("bed_1_north")
                .atLocation(2, bedY, true)
                .applyTo(map.tileReservation, room, livingArea);

        PlacementRequest.placeFeature("bed_1_north")
                .atLocation(4, bedY, true)
                .applyTo(map.tileReservation, room, livingArea);

        PlacementRequest.placeLootableFeature("chest_1_west", "gidley_chest")
                .atLocation(0, bedY, true)
                .withEastPadding(1)
                .setLootAsOwned()
                .applyTo(map.tileReservation, room, livingArea);

        int tableX = 1;
        int tableY = 5;

        boolean placedTable = PlacementRequest.placeFeatureFull("table2x2_1")
                .atLocation(tableX, tableY, true)
                .applyTo(map.tileReservation, room, livingArea);

        // The stools are placed only if the table was placed, so they never flank a missing table.
        // The stool x values tableX−1 and tableX+2 sit at x 0 and x 3, just outside the table's
        // two columns at x 1 and 2.
        if (!placedTable) {
            return;
        }

        PlacementRequest.placeFeature("lightwood_stool_01")
                .atLocation(tableX - 1, tableY, true)
                .applyTo(map.tileReservation, room, livingArea);

        PlacementRequest.placeFeature("lightwood_stool_02")
                .atLocation(tableX + 2, tableY, true)
                .applyTo(map.tileReservation, room, livingArea);
    }

    /**
     * Builds a ShopInventory from the shop data's own currency amount and currency, and adds it to
     * the room. The shop is returned so the NPC can be linked to its shopKey.
     */
    private PlacedShop addShop(MapRoom room) {
        Shop shopData = ShopBank.instance.get(SHOP_KEY);
        ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, room);
        room.placedShops.add(shop);
        return shop;
    }

    private void addWoodcutter(MapGenContext map, MapRoom room, MapArea workshopArea, PlacedShop shop) {
        // The NPC spawns inside the workshop but is given the whole room as its wander area.
        MapPosition position = map.randomValidSpot(workshopArea);
        Monster monster = MonsterBank.instance.get("woodcutter");
        PlacedMonster npc = new PlacedMonster(monster, room, position, true);
        npc.dialogKey = "woodcutter_dialog";
        npc.npcType = NpcType.Woodcutter;
        npc.shopKey = shop.shopKey;
        npc.entityName = this.npcName;
        npc.entityNameText = LocalizableText.T(this.npcName);
        npc.physique = SpriteBodypartPhysique.HumanMale;
        npc.entityId = this.entityId;
        npc.wanderArea = room.mapArea();
        room.monsters.add(npc);

        // This keeps the owner id equal to the id given to the NPC; before _apply runs, it is 0.
        this.npcEntityId = this.entityId;
    }

    /**
     * WORKSHOP_WIDTH sets the wall position; with HOUSE_WIDTH 14, the other side is 14−7−1 = 6
     * columns.
     */
    private static final int WORKSHOP_WIDTH = 7, LIVING_WIDTH = 6, HOUSE_HEIGHT = 8,
            HOUSE_WIDTH = 14;
    private static final String SHOP_KEY = "gidley_furniture";
    private static final long serialVersionUID = 1L;
    public int entityId;
    public int npcEntityId;
    /**
     * Set by the creator before _apply; used both as the NPC's plain name and inside
     * LocalizableText.
     */
    public String npcName;

    @Override
    public int getBuildingOwnerEntityId() {
        return this.npcEntityId;
    }
}
