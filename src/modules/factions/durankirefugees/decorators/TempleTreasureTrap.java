/*
 * Builds a 22 by 28 treasure room in two stacked sections: rows 0–9 hold a silver chest behind a
 * pit band, two closed gates with OpenOgreCage trigger tiles on the row above each, and an
 * optional walled ogre closet holding creatures; rows 10–23 hold a walled lever carrying the same
 * OpenOgreCage effect, two moated pillars and a closing wall.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class TempleTreasureTrap extends RoomDecorator {

    private static final long serialVersionUID = 4982614802040669374L;


    /**
     * Keeps the configured choice, possibly Random; it is resolved again on each apply, so the
     * closet side can differ between rooms.
     */
    private TempleTreasureTrapDoor trappedDoor = TempleTreasureTrapDoor.Random;
    /**
     * Default closet group for the no-argument constructor: two bouncers and a champion; null
     * disables creature placement but not the closet wall.
     */
    private String[] optionalCreatures = new String [] { "null_bouncer", "null_bouncer", "null_champion" };

    public TempleTreasureTrap() {
        super("temple_treasure_trap");
    }

    public TempleTreasureTrap(String keyFragment, TempleTreasureTrapDoor trappedDoor, String[] optionalCreatures) {
        super("temple_treasure_" + keyFragment + "_trap");

        this.trappedDoor = trappedDoor;
        this.optionalCreatures = optionalCreatures;
    }

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(22, 28);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

        decorateUpperSection(map, room, 9);
        decorateLowerSection(map, room, 10, 23);
    }

    /**
     * This renders the upper section, which includes the small torchstands, the chest, and the opener.
     */
    private void decorateUpperSection(MapGenContext map, MapRoom room, int height) {

        int x1 = room.mapArea().x1();
        int y1 = room.mapArea().y1();

        int x2 = room.mapArea().x2();
        int y2 = room.mapArea().y1() + height;

        int width = room.size.width;

        //<editor-fold desc="Place Gate">
        TriggerTileUtility.setTriggerTiles("OpenOgreCage", map, room, 0, height - 1, 5, 1);
        PlacementRequest.placeFeature("gremlin_gate_wide_horizontal_closed").atLocation(0, height).applyTo(map.tileReservation, room);
        //</editor-fold>

        //<editor-fold desc="Bridge Mechanism">
        map.setWall(x1 + 5, y2 - 3, 1, 4);
        // For width 22 the left bridge piece is a wall column at 5 on rows 6–9, wall pairs at
        // columns 6–7 on rows 6 and 9, and a sigil below at (6, 10).
        map.setWall(x1 + 6, y2, 2, 1);
        PlacementRequest.placeFeature("temple_sigil").atLocation(6, height + 1).applyTo(map.tileReservation, room);
        map.setWall(x1 + 6, y2 - 3, 2, 1);
        // The pits form a plus-shaped band: columns 8–13 on rows 6 and 9, columns 6–15 on rows 7
        // and 8, sized from width so they stay centred.
        MapUtil.placePit(map, new MapArea(x1 + 8, y2, width - 16, 1), TemplePitFloorStyle.value);
        MapUtil.placePit(map, new MapArea(x1 + 6, y2 - 2, width - 12, 2), TemplePitFloorStyle.value);
        MapUtil.placePit(map, new MapArea(x1 + 8, y2 - 3, width - 16, 1), TemplePitFloorStyle.value);
        //</editor-fold>

        //<editor-fold desc="Place the chest">
        PlacementRequest.placeLootableFeature("chest_silver", "chest_silver")
                .atLocation(width / 2 - 1, height - 6)
                .applyTo(map.tileReservation, room);
        //</editor-fold>

        //<editor-fold desc="Bridge Mechanism">
        map.setWall(x2 - 8, y2, 2, 1);
        // Mirrors the left bridge; with x2 one past the last column, x2 - 8 and x2 - 6 land on
        // columns 14–15 and 16, matching the sigil at width - 7 = 15.
        PlacementRequest.placeFeature("temple_sigil").atLocation(width - 7, height + 1).applyTo(map.tileReservation, room);
        map.setWall(x2 - 8, y2 - 3, 2, 1);
        map.setWall(x2 - 6, y2 - 3, 1, 4);
        //</editor-fold>

        //<editor-fold desc="Gate Trigger">
        TriggerTileUtility.setTriggerTiles("OpenOgreCage", map, room, width - 5, height - 1, 5, 1);
        //</editor-fold>

        //<editor-fold desc="Place Gate 2">
        PlacementRequest.placeFeature("gremlin_gate_wide_horizontal_closed").atLocation(width - 5, height).applyTo(map.tileReservation, room);
        //</editor-fold>

        //<editor-fold desc="Exterior corners">
        MapUtil.placePit(map, new MapArea(x1, y1 + 1, 2, 1), TemplePitFloorStyle.value);
        // Top corners: a torchstand in each corner, a two-tile pit just below each, and a pit run
        // along row 0 over columns 1–20.
        PlacementRequest.placeFeature("torchstand").atLocation(0, 0).applyTo(map.tileReservation, room);

        MapUtil.placePit(map, new MapArea(x1 + 1, y1, width - 2, 1), TemplePitFloorStyle.value);

        MapUtil.placePit(map, new MapArea(x2 - 2, y1 + 1, 2, 1), TemplePitFloorStyle.value);
        PlacementRequest.placeFeature("torchstand").atLocation(width - 1, 0).applyTo(map.tileReservation, room);
        //</editor-fold>

        //<editor-fold desc="Ogre Closet">
        TempleTreasureTrapDoor trappedDoor = TempleTreasureTrapDoorUtility.randomDoor(this.trappedDoor);

        // This local trappedDoor shadows the field; Neither stops here, so neither a closet wall
        // nor creatures are placed.
        if (trappedDoor == TempleTreasureTrapDoor.Neither)
            return;

        MapArea monsterClosetArea;

        if (trappedDoor == TempleTreasureTrapDoor.Left) {
            // Left closet: a wall across columns 0–4 on row 6 closes it from above, leaving rows
            // 7–8 between that wall, the column-5 bridge wall and the gate row.
            map.setWall(x1, y2 - 3, 5, 1);
            monsterClosetArea = new MapArea(x1, y2 - 2, 5, 2);
        }
        else {
            map.setWall(x2 - 5, y2 - 3, 5, 1);
            monsterClosetArea = new MapArea(x2 - 5, y2 - 2, 5, 2);
        }

        if (optionalCreatures == null)
            return;

        // Each creature is placed inside the closet area but given the whole room as its wander
        // area.
        for (int m = 0; m < optionalCreatures.length; m++) {
            PlacementRequest.
                    placeCreature(optionalCreatures[m]).
                    withAreaRestriction(monsterClosetArea).
                    withWanderArea(room).
                    applyTo(map, room);
        }
        //</editor-fold>
    }

    /**
     * Renders the lower section, which is where the lever control is.
     */
    private void decorateLowerSection(MapGenContext map, MapRoom room, int startHeight, int endHeight) {
        int x1 = room.mapArea().x1();
        int y1 = room.mapArea().y1() + startHeight;

        int x2 = room.mapArea().x2();
        int y2 = room.mapArea().y1() + endHeight;

        int width = room.size.width;

        // centerX is 11 for width 22; the lever sits at (11, 13) under a three-tile wall on row
        // 12, with single walls at columns 10 and 12 beside it.
        int centerX = width / 2;

        //<editor-fold desc="Center lever code">
        map.setWall(x1 + centerX - 1, y1 + 2, 3, 1);
        map.setWall(x1 + centerX - 1, y1 + 3, 1, 1);
        // The lever carries the same OpenOgreCage effect as the gate trigger tiles, giving a
        // second way to fire it.
        PlacementRequest.placeFeature("gremlindungeon_lever_down").
                atLocation(centerX, startHeight + 3).
                withEffect("OpenOgreCage").
                applyTo(map.tileReservation, room);
        map.setWall(x1 + centerX + 1, y1 + 3, 1, 1);

        // Two 2x2 moated pillars at local (4, 17) and (16, 17), symmetric about the centre for
        // width 22.
        TempleDurankiUtilities.placePillarWithMoat(map, room, 4, startHeight + 7, 2, 2);
        TempleDurankiUtilities.placePillarWithMoat(map, room, width - 6, startHeight + 7, 2, 2);
        //</editor-fold>

        //<editor-fold desc="Exterior corners">
        MapUtil.placePit(map, new MapArea(x1, y2 - 2, 2, 1), TemplePitFloorStyle.value);
        PlacementRequest.placeFeature("torchstand").atLocation(0, endHeight - 1).applyTo(map.tileReservation, room);

        MapUtil.placePit(map, new MapArea(x1 + 1, y2 - 1, width - 2, 1), TemplePitFloorStyle.value);

        MapUtil.placePit(map, new MapArea(x2 - 2, y2 - 2, 2, 1), TemplePitFloorStyle.value);
        // A full-width wall then closes row 23; with the preferred height of 28, rows 24–27 are
        // not touched by this decorator.
        PlacementRequest.placeFeature("torchstand").atLocation(width - 1, endHeight - 1).applyTo(map.tileReservation, room);
        //</editor-fold>

        map.setWall(x1, y2, width, 1);
    }
}
