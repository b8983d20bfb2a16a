/*
 * Decorates a town room as a lived-in house and places one civilian in it. getPreferredSize
 * proposes a random room size, and _apply lays out furniture in a fixed order against
 * map.tileReservation, with most pieces decided by independent rolls, then ends with addPerson.
 * addPerson reads the identity stored earlier by setNpcIdentity (entity id, name, name text,
 * physique), plus the type key and dialog key, and copies them onto a PlacedMonster added to the
 * room. The same npcEntityId is reported as the building owner, and readObject fills in a missing
 * name text after deserialization.
 */
package modules.dungeon.roomDecorators.town;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;

public class CivilianHouseRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {

    // uid

    private static final long serialVersionUID = -3144127431979511340L;
    
    // ----------------------------------------------------------------------------------------------------------------------------------------
    // HasBuildingOwner

    @Override
    public int getBuildingOwnerEntityId() {
        // The Integer field is unboxed to int here, so setNpcIdentity must have stored an id
        // first; a null npcEntityId throws NullPointerException.
        return this.npcEntityId;
    }
    
    // ----------------------------------------------------------------------------------------------------------------------------------------
    // constructor

    public CivilianHouseRoomDecorator() {
        // npcEntityId, npcName and npcNameText stay null until setNpcIdentity runs.
        super("civilian_house");
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // variables

    public Integer npcEntityId = null;
    public String npcName = null;
    /**
     * When left null, addPerson substitutes "civilian_greenhaven" and writes it back here, so
     * later calls reuse that type.
     */
    public String npcTypeKey = null;
    private SpriteBodypartPhysique physique;
    /**
     * Copied unchanged onto the placed civilian's dialogKey.
     */
    public String dialogKey = "civilian";
    public LocalizableText npcNameText = null;

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // RoomDecoration

    @Override
    public MapSize getPreferredSize() {
        // occasionally a larger house
        if (Utils.roll(0.08))
            return new MapSize(Utils.randInt(7, 9), Utils.randInt(7, 9));
        // Default size when the roll fails: width from randInt(5, 7), height from randInt(4, 7),
        // so the height range starts one lower than the width range.
        return new MapSize(Utils.randInt(5, 7), Utils.randInt(4, 7));
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        // determine walkway area
        RoomWalkwayCalculator walkway = new RoomWalkwayCalculator();
        // The walkway is computed over the whole room area before any furniture request is made.
        walkway.determineWalkway(map, room.mapArea());

        // The bed is the only furniture placed unconditionally, and it goes first; every later
        // request is applied after it to the same map.tileReservation.
        PlacementRequest.placeFeature("bed_1_north").atLocation(PlacementLocation.Center) //
        .withSouthPadding(1).applyTo(map.tileReservation, room);

        // The large bookshelf is rolled only when this roll fails, so its chance is the product of
        // failing this roll and passing roll(0.4). At most one bookshelf is placed, and its loot
        // is marked owned.
        if (Utils.roll(0.5)) {
            PlacementRequest.placeLootableFeature(MapUtil.getRandomSmallBookshelf(), "town_bookshelf") //
            .setLootAsOwned().atLocation(PlacementLocation.NorthEdge).withSouthPadding(1).applyTo(map.tileReservation, room);
        } else if (Utils.roll(0.4)) {
            PlacementRequest.placeLootableFeature(MapUtil.getRandomLargeBookshelf(), "town_bookshelf") //
            .setLootAsOwned().atLocation(PlacementLocation.NorthEdge).withSouthPadding(1).applyTo(map.tileReservation, room);
        }

        // 0-2 crates
        if (Utils.roll(0.3)) {
            PlacementRequest.placeLootableFeature("crate", "town_crate").setLootAsOwned().atLocation(PlacementLocation.SouthEdge) //
            .applyTo(map.tileReservation, room);

            // The second crate is rolled only inside the first crate's branch, so a second crate
            // never appears without a first.
            if (Utils.roll(0.5))
                PlacementRequest.placeLootableFeature("crate", "town_crate").setLootAsOwned().atLocation(PlacementLocation.SouthEdge) //
                .applyTo(map.tileReservation, room);
        }

        if (Utils.roll(0.75)) {
            PlacementRequest options1 = PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard").atLocation(PlacementLocation.EastEdge)
            .setLootAsOwned().withWestPadding(1);
            PlacementRequest options2 = PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard").atLocation(PlacementLocation.WestEdge)
            .setLootAsOwned().withEastPadding(1);
            PlacementRequest options3 = PlacementRequest.placeLootableFeature("cupboard_1_north", "town_cupboard").atLocation(PlacementLocation.NorthEdge)
            .setLootAsOwned().withSouthPadding(1);
            // The batch is given three cupboard options, each against a different wall with one
            // tile of padding toward the room; placeRandomFeature chooses among them.
            PlacementBatch.placeRandomFeature().addOption(options1).addOption(options2).addOption(options3).applyTo(map.tileReservation, room);
        }

        // table
        if (Utils.roll(0.4)) {
            PlacementRequest.placeFeatureFull("table1x3_1").atLocation(PlacementLocation.WestEdge) //
            .applyTo(map.tileReservation, room);
        }

        // add one of the special furnishings
        double studyBench = 0.12;
        double cookingStation = 0.05D;
        double workbenchStation = 0.05;
        double brewingStation = 0.1;

        // c accumulates the chances so that each branch covers its own slice of one roll, with
        // thresholds of 0.12, 0.17, 0.22 and 0.32; a roll above 0.32 adds no special furnishing.
        // For example, a roll of 0.20 fails the 0.12 and 0.17 tests and passes 0.22, so the
        // workbench is placed.
        double c = 0;
        double roll = Utils.randDouble();
        if (roll <= (c += studyBench)) {
            PlacementRequest.placeFeature("study_bench_north").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);
        } else if (roll <= (c += cookingStation)) {
            PlacementRequest.placeFeature("cooking_station_north").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);
        } else if (roll <= (c += workbenchStation)) {
            PlacementRequest.placeFeature("workbench_station_north").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);
        } else if (roll <= (c += brewingStation)) {
            PlacementRequest.placeFeature("brewing_station_north").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);
        }

        // place person
        addPerson(map, room);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // person

    private void addPerson(MapGenContext map, MapRoom room) {
        // The tile selection service is taken from the shared service locator instead of being
        // passed in.
        GameContextService service = GameContextService.serviceLocator;
        TileSelectionService tileSelectionService = service.tileSelectionService;

        String myCivilianName = this.npcName;
        String monsterTypeKey = this.npcTypeKey;

        // error
        if (myCivilianName == null) {
            // Without a name nothing is placed; the early return also skips the type-key default
            // below, so npcTypeKey stays null.
            Logger.warning("Civilian in the room " + room + " does not have a name.");
            return;
        }

        if (monsterTypeKey == null)
            monsterTypeKey = this.npcTypeKey = "civilian_greenhaven";

        // determine type
        Monster monsterType = MonsterBank.instance.getSafe(monsterTypeKey);
        // getSafe is checked for null: an unknown type key logs a warning and leaves the room
        // without a civilian.
        if (monsterType == null) {
            Logger.warning("Failed to find civilian type '" + monsterTypeKey + "' for civilian '" + myCivilianName + "' in the room " + room + ".");
            return;
        }

        // determine spawn tile
        MapPosition spawnPosition = tileSelectionService.selectSpawnTile(map, room, 4);
        // selectSpawnTile(map, room, 4) can return null, and then the civilian is skipped with a
        // warning.
        if (spawnPosition == null) {
            Logger.warning("Failed to find civilian spawn for civilian '" + myCivilianName + "' in the room " + room + ".");
            return;
        }

        // create person
        PlacedMonster civilian = new PlacedMonster(monsterType, room, spawnPosition, true);

        // Copies the stored identity onto the new civilian; entityId takes the Integer as it is,
        // so a null id is passed through.
        civilian.dialogKey = this.dialogKey;
        civilian.npcType = NpcType.Civilian;
        civilian.entityId = this.npcEntityId;
        civilian.entityName = this.npcName;
        civilian.entityNameText = this.npcNameText;
        civilian.physique = this.physique;

        // add person
        room.monsters.add(civilian);
        // The chosen tile is marked occupied for this monster type after the civilian joins
        // room.monsters.
        map.markOccupied(monsterType, spawnPosition);
    }

    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        // Only stores values for a later _apply; dialogKey and npcTypeKey are left untouched.
        npcEntityId = entityId;
        npcName = name;
        npcNameText = nameText;
        this.physique = physique;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------
    // persistence

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // defaultReadObject restores all serialized fields first, so npcName is available for the
        // fallback below.
        in.defaultReadObject();

        // A loaded name text that is not null is kept; a null one is rebuilt from npcName through
        // LocalizableText.getCompatible.
        if (npcNameText == null)
            npcNameText = LocalizableText.getCompatible(npcName);
    }
}
