/*
 * Map-generation event that turns a configured monster key and/or encounter into a list of
 * monsters and places each one on the generated map. create reads the settings from Params into a
 * fresh instance, and _execute draws a count, builds the placement list, then hands it to one of
 * three strategies chosen by placementType: a weighted pick among allowed rooms and hallways, one
 * room matched by decorator key, or the whole map with tiles around spawn-forbidding rooms
 * reserved for the duration of the call. Each monster that gets placed has the configured death
 * effects attached. monsterKey and encounter are transient and are saved and restored by key in
 * custom serialization hooks.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PlaceMonstersMapEvent extends MapgenEvent {

    private static final long serialVersionUID = -4723968465939494350L;

    /**
     * Bounds passed to Utils.randInt in _execute; the single count drawn there applies to both the
     * monster key and the encounter.
     */
    public int minimum, maximum;
    /**
     * Comma-separated ImmediateEffect keys, split and resolved for each placed monster in
     * addDeathEvent; null means no death effects.
     */
    public String deathEvent;

    // Placement types
    // rooms - Place in a weighted random room or hallway
    // room - Place in the room whose decorator matches roomKey
    // anything else - Place anywhere on the map
    private String placementType;
    private boolean assignRoomsAsWanderArea;

    /**
     * Transient, like encounter: both are saved as strings by writeObject and restored in
     * readObject, the encounter by looking its key up again in EncounterBank.
     */
    private transient String monsterKey;
    private transient Encounter encounter;
    /**
     * Floor style id from the tileRestriction param; stays 0 when the param is absent or the style
     * is not found, and markNoSpawn only consults it when it is above 0.
     */
    private byte tileRestrictionId;
    private String roomKey;

    public PlaceMonstersMapEvent() {
        super("PlaceMonsters");
    }

    public PlaceMonstersMapEvent(String monsterKey, int minimum, int maximum) {
        super("PlaceMonsters");
        this.monsterKey = monsterKey;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public MapgenEvent create(Params params) {
        // Settings are read into a new instance rather than into this one, so this event stays
        // unchanged and each created event holds its own values.
        PlaceMonstersMapEvent copy = new PlaceMonstersMapEvent();

        Entity defaultEntity = GameContextService.serviceLocator.player;
        String amount = params.getStr("amount", null, defaultEntity);
        // Both bounds are parsed from the same amount string by StringUtils.
        copy.minimum = StringUtils.getMinimum(amount);
        copy.maximum = StringUtils.getMaximum(amount);

        String monsterKey = params.getStr("monster", null, defaultEntity);
        System.out.println("Place monster: " + monsterKey);
        if (monsterKey != null) {
            copy.monsterKey = monsterKey;
        }

        copy.placementType = params.getStr("placementType");

        String tileRestriction = params.getStr("tileRestriction", null, defaultEntity);
        if (tileRestriction != null) {
            FloorTexture floorStyle = FloorTextureBank.instance.getSafe(tileRestriction);
            if (floorStyle == null)
                Logger.information("Failed to find floor style " + tileRestriction);
            else
                copy.tileRestrictionId = floorStyle.id;
        }

        String events = params.getStr("deathEvent", null, defaultEntity);
        // Each lookup passes the previous result as its fallback, so deathEffects is checked last
        // and deathEvent only matters when neither later key supplies a value.
        events = params.getStr("deathEffect", events, defaultEntity);
        events = params.getStr("deathEffects", events, defaultEntity);
        copy.deathEvent = events;

        String encounterParam = params.getStr("encounter", null, defaultEntity);
        if (encounterParam != null)
            copy.encounter = EncounterBank.instance.get(encounterParam);
        copy.assignRoomsAsWanderArea = params.getBoolean("assignRoomsAsWanderArea", false);

        copy.roomKey = params.getStr("roomKey", null, defaultEntity);

        return copy;
    }

    @Override
    public void _execute(GameContextService service, MapGenContext map) {
        // Example: with a count of 3, a monsterKey, and an encounter whose generateSpawn yields
        // two monsters each time, the list holds 3 copies of the monster plus 6 encounter
        // monsters, 9 requests in all.
        int count = Utils.randInt(minimum, maximum);
        ArrayList<Monster> placementRequests = new ArrayList<>();
        if (monsterKey != null) {
            for (int x = 0; x < count; x++) {
                // The key is looked up once per iteration; a missing monster logs a warning each
                // time and adds nothing, so the list can end up shorter than count.
                Monster monster = MonsterBank.instance.getSafe(monsterKey);
                if (monster == null)
                    Logger.hiddenWarning("Failed to find monster " + monsterKey);
                else {
                    placementRequests.add(monster);
                }
            }
        }
        if (encounter != null) {
            for (int x = 0; x < count; x++) {
                ArrayList<Monster> monsters = encounter.generateSpawn();
                placementRequests.addAll(monsters);
            }
        }

        // A null or unrecognised placementType falls through to standardSpawn.
        if ("rooms".equals(placementType)) {
            roomSpawn(service, map, placementRequests);
        } else if ("room".equals(placementType)) {
            specificRoomSpawn(service, map, placementRequests);
        } else {
            standardSpawn(service, map, placementRequests);
        }
    }

    private void specificRoomSpawn(GameContextService service, MapGenContext map, ArrayList<Monster> placementRequests) {
        TileSelectionService tileSelectionService = service.tileSelectionService;

        // Only the first room whose decorator key equals roomKey is used; undecorated rooms are
        // filtered out first so getDecorator().key is never read on null.
        MapRoom selectedRoom = map.rooms.stream()
                .filter(x -> x.getDecorator() != null)
                .filter(x -> StringUtils.isEqual(x.getDecorator().key, this.roomKey))
                .findFirst().orElse(null);

        // With no matching room nothing from the list is placed; unlike roomSpawn there is no
        // whole-map fallback here.
        if(selectedRoom == null) {
            Logger.information("PlaceMonsters - failed to find room " + this.roomKey + ".");
            return;
        }

        MapArea roomArea = selectedRoom.mapArea();

        for (Monster toPlaceMonster : placementRequests) {
            MapSize monsterSize = toPlaceMonster.size;
            MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, monsterSize, 4);
            if (position == null) {
                Logger.information("Unable to find valid room-based position for " + toPlaceMonster.name);
                continue;
            }

            PlacedMonster placedMonster = new PlacedMonster(toPlaceMonster, null, position, true);
            // The wander area is the whole matched room, so every monster placed by this call
            // shares it.
            if (this.assignRoomsAsWanderArea) {
                placedMonster.wanderArea = selectedRoom.mapArea();
            }
            addDeathEvent(placedMonster);
            map.addMonster(placedMonster);
        }
    }

    private void roomSpawn(GameContextService service, MapGenContext map, ArrayList<Monster> placementRequests) {
        ArrayList<MapRoom> rooms = new ArrayList<>();
        TileSelectionService tileSelectionService = service.tileSelectionService;

        // Room decoration restrictions
        List<MapRoom> goodRooms = map.rooms.stream()
                .filter(x -> x.getDecorator() == null || x.getDecorator().allowEnemySpawns)
                .collect(Collectors.toList());

        rooms.addAll(goodRooms);
        rooms.addAll(map.hallways);

        ArrayList<RoomWeight> roomWeights = new ArrayList<>();
        for (MapRoom room : rooms) {
            RoomWeight roomWeight = new RoomWeight();
            roomWeight.room = room;
            // A room's weight is its area, so larger rooms and hallways are picked in proportion
            // to their size.
            roomWeight.weight = room.area();
            roomWeights.add(roomWeight);
        }

        // With no candidate rooms or hallways the method returns without placing anything, so the
        // whole-map fallback below is not reached in that case.
        if (roomWeights.isEmpty())
            return;

        for (Monster toPlaceMonster : placementRequests) {
            MapSize monsterSize = toPlaceMonster.size;
            MapPosition position = null;
            RoomWeight selectedRoom = null;
            // selectRoomPosition removes rooms that cannot fit a monster from roomWeights, and
            // that list is shared by the whole loop, so such rooms are also skipped for every
            // later monster in this call.
            Tuple<MapPosition, RoomWeight> selected = selectRoomPosition(tileSelectionService, roomWeights, map, monsterSize);

            if (selected != null) {
                position = selected.x;
                selectedRoom = selected.y;
            }

            // Falls back to any tile on the map when no remaining room has space; selectedRoom
            // then stays null, so no wander area is assigned below.
            if (position == null) {
                position = tileSelectionService.selectSpawnTile(map, map.getArea(), monsterSize, 4);
            }

            if (position == null) {
                Logger.information("Unable to find valid room-based position for " + toPlaceMonster.name);
                continue;
            }
            PlacedMonster placedMonster = new PlacedMonster(toPlaceMonster, null, position, true);
            if (this.assignRoomsAsWanderArea && selectedRoom != null) {
                placedMonster.wanderArea = selectedRoom.room.mapArea();
            }
            addDeathEvent(placedMonster);
            map.addMonster(placedMonster);
        }
    }

    private void addDeathEvent(PlacedMonster placedMonster) {
        if (this.deathEvent == null)
            return;

        // Each key is resolved separately; an unknown one is logged with the full deathEvent
        // string and skipped while the others are still attached.
        ArrayList<String> split = StringUtils.split(this.deathEvent, ",");
        for (String item : split) {
            ImmediateEffect deathEventEffect = ImmediateEffectBank.instance.getSafe(item);
            if (deathEventEffect == null) {
                Logger.information("Failed to find death event " + this.deathEvent);
                continue;
            }
            // The list is created lazily and appended to, so effects already on the monster are
            // kept.
            if (placedMonster.onDeathEffects == null)
                placedMonster.onDeathEffects = new ArrayList<>();
            placedMonster.onDeathEffects.add(new ImmediateEffectReference(deathEventEffect));
        }
    }

    private Tuple<MapPosition, RoomWeight> selectRoomPosition(TileSelectionService tileSelectionService, ArrayList<RoomWeight> roomWeights, MapGenContext map, MapSize monsterSize) {
        if (roomWeights.isEmpty())
            return null;

        // Loops until a room yields a tile or the list is exhausted; each failed room is removed,
        // so the loop ends after at most as many tries as there were rooms.
        do {
            RoomWeight selected = selectRoom(roomWeights);
            if (selected == null)
                return null;

            MapPosition position = tileSelectionService.selectSpawnTile(map, selected.room.mapArea(), monsterSize, 4);
            if (position == null) {
                roomWeights.remove(selected);

                if (roomWeights.isEmpty())
                    return null;
            } else {
                return new Tuple<>(position, selected);
            }

        } while (true);
    }

    private RoomWeight selectRoom(ArrayList<RoomWeight> roomWeights) {
        if (roomWeights.isEmpty())
            return null;

        RoomWeight selected = getWeighted(roomWeights);
        while (selected == null) {
            roomWeights.remove(selected);

            if (roomWeights.isEmpty())
                return null;
            else
                selected = getWeighted(roomWeights);
        }

        return selected;
    }

    /**
     * Pairs a candidate room or hallway with its selection weight, set from the room's area in
     * roomSpawn.
     */
    private static class RoomWeight {
        public double weight = 0;
        public MapRoom room;
    }

    /**
     * Cumulative-weight pick: the roll is scaled by the total weight and entries are walked,
     * adding up weights until the running sum reaches the roll. Example: weights 10, 30 and 60
     * give a total of 100; a roll of 45 passes 10 and 40 and lands on the third entry at 100. With
     * all weights 0 the roll is 0 and the first entry is returned.
     */
    private RoomWeight getWeighted(ArrayList<RoomWeight> roomWeights) {
        if (roomWeights.isEmpty())
            return null;
        double totalWeight = roomWeights.stream().mapToDouble(x -> x.weight).sum();
        double roll = Utils.randDouble() * totalWeight;
        double current = 0;
        for (RoomWeight room : roomWeights) {
            current += room.weight;
            if (roll <= current)
                return room;
        }
        // Reached only if the roll is above the sum of all weights.
        return null;
    }

    private void standardSpawn(GameContextService service, MapGenContext map, ArrayList<Monster> placementRequests) {
        TileSelectionService tileSelectionService = service.tileSelectionService;

        // Only decorated rooms whose decorator forbids enemy spawns are protected here.
        List<MapRoom> checkRooms = map.rooms.stream().filter(x -> x.getDecorator() != null)
                .filter(x -> !x.getDecorator().allowEnemySpawns)
                .collect(Collectors.toList());

        // The reservations made here are undone by reset after the placement loop, so they exist
        // only while this call places its monsters.
        markNoSpawn(checkRooms, map);

        for (Monster toPlaceMonster : placementRequests) {
            MapSize monsterSize = toPlaceMonster.size;
            MapPosition position = tileSelectionService.selectSpawnTile(map, map.getArea(), monsterSize, 4);
            if (position == null) {
                Logger.information("Unable to find valid room-based position");
                continue;
            }
            // Placement goes through map.tryAdd with the chosen coordinates; when it returns null
            // the monster is skipped and no death effects are added.
            PlacedMonster placedMonster = map.tryAdd(toPlaceMonster, position.x, position.y);
            if (placedMonster != null) {
                addDeathEvent(placedMonster);
            }
        }

        reset(checkRooms, map);
    }

    private void markNoSpawn(List<MapRoom> checkRooms, MapGenContext map) {
        // Ensure no enemies spawn in these rooms.
        for (MapRoom room : checkRooms) {
            // The room's area is expanded by 5 before marking, so tiles around the room are
            // covered too; tiles outside the map are skipped by the bounds check.
            MapArea area = room.mapArea().expand(5);
            for (int x = area.x1(); x <= area.x2(); x++) {
                for (int y = area.y1(); y <= area.y2(); y++) {
                    if (!map.isInBounds(x, y))
                        continue;

                    // Only unreserved tiles are changed, so reservations of other types stay as
                    // they are.
                    if (map.tileReservation[x][y] == ReserveTileType.None) {
                        map.tileReservation[x][y] = ReserveTileType.NoMonster;
                    }

                    if (tileRestrictionId > 0) {
                        if (map.floorStyle[x][y] == tileRestrictionId && map.tileReservation[x][y] == ReserveTileType.None) {
                            map.tileReservation[x][y] = ReserveTileType.NoMonster;
                        }
                    }
                }
            }
        }
    }

    private void reset(List<MapRoom> checkRooms, MapGenContext map) {
        for (MapRoom room : checkRooms) {
            MapArea area = room.mapArea().expand(5);
            for (int x = area.x1(); x <= area.x2(); x++) {
                for (int y = area.y1(); y <= area.y2(); y++) {
                    if (!map.isInBounds(x, y))
                        continue;

                    // Clears NoMonster tiles over the same expanded areas markNoSpawn covered,
                    // returning them to None.
                    if (map.tileReservation[x][y] == ReserveTileType.NoMonster) {
                        map.tileReservation[x][y] = ReserveTileType.None;
                    }
                }
            }
        }
    }

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();
        // Reads the two strings in the order writeObject wrote them, after the default fields; the
        // two methods must keep the same order or saved data cannot be read back.
        String typeKey = input.readUTF();
        this.monsterKey = typeKey;
        String encounterKey = input.readUTF();
        this.encounter = EncounterBank.instance.getSafe(encounterKey);
    }

    // Write out our data.
    private void writeObject(ObjectOutputStream output) throws IOException {
        output.defaultWriteObject();
        // A null key is written as an empty string because writeUTF rejects null.
        if (this.monsterKey == null)
            output.writeUTF("");
        else
            output.writeUTF(this.monsterKey);

        if (this.encounter == null)
            output.writeUTF("");
        else
            output.writeUTF(this.encounter.key);
    }
}
