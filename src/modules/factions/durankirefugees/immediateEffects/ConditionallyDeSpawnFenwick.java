/*
 * Decides, when triggered as an immediate effect, whether Fenwick should be on the current floor,
 * reading the healed and back-to-town flags from the Oracle quest context. execute chooses spawn
 * or removal from those flags and the configured behaviour. Spawning first looks for an existing
 * Fenwick by monster key, then keeps the rooms whose decorator key contains a configured
 * substring, picks one room at random and a random unblocked tile in it, and builds and places the
 * monster there. Every path of execute returns true, aborted spawns included.
 */
package modules.factions.durankirefugees.immediateEffects;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.PlacedRoom;
import dot.quests.data.NpcType;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;

public class ConditionallyDeSpawnFenwick implements ImmediateEffectFactory {

    /**
     * SpawnIfInjured spawns Fenwick while he is unhealed and removes him once healed;
     * SpawnIfHasBeenHealed spawns him only once healed and removes him only in the back-to-town
     * case.
     */
    public enum FenwickDeSpawnBehaviour {
        SpawnIfInjured,
        SpawnIfHasBeenHealed
    }

    private final String key;
    private final FenwickDeSpawnBehaviour behaviour;
    /**
     * Monster key used both to find an existing Fenwick among the zone's entities and to look up
     * his type in MonsterBank.
     */
    private final String fenwickKey;
    /**
     * Matched as a substring of each room's decorator key, not as an exact key.
     */
    private final String decoratorKey;
    private final String dialogKey;

    public ConditionallyDeSpawnFenwick(String key, FenwickDeSpawnBehaviour behaviour, String fenwickKey, String decoratorKey, String dialogKey) {
        this.key = key;
        this.behaviour = behaviour;
        this.fenwickKey = fenwickKey;
        this.decoratorKey = decoratorKey;
        this.dialogKey = dialogKey;
    }

    @Override
    public ImmediateEffect create() {
        // Each effect is built from this factory's key and this factory instance.
        return new ImmediateEffect(key, this);
    }

    @Override
    public boolean execute(GameContextService service, Entity activator, Params params) {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        debugPrintln("\"" + key + "\" immediate effect has been triggered");
        OracleQuestContext context = OracleActions.getQuestContext();
        // return to town - forcibly despawn Fenwick
        if (context.backToTown) {
            // The back-to-town flag overrides both behaviours: Fenwick is removed if present and
            // nothing is spawned.
            Entity fenwick = getFenwick(service);
            if (fenwick != null) {
                entityPlacerService.removeEntity(fenwick);
            }
            return true;
        }
        if (behaviour == FenwickDeSpawnBehaviour.SpawnIfInjured) {
            // Injured variant: he stays while unhealed, and spawnFenwick skips the spawn if he is
            // already present, so repeated triggers do not duplicate him.
            if (!context.fenwickHealed) {
                debugPrintln("Fenwick has not been healed - spawning him");
                spawnFenwick(service);
            } else {
                debugPrintln("Fenwick has been healed - de-spawn him instead");
                Entity fenwick = getFenwick(service);
                if (fenwick != null) {
                    service.entityPlacerService.removeEntity(fenwick);
                }
            }
        } else {
            // Healed variant: while he is unhealed, any existing Fenwick entity is left in place
            // rather than removed.
            if (!context.fenwickHealed) {
                debugPrintln("Fenwick has not been healed - aborting spawn");
                return true;
            }
            spawnFenwick(service);
        }
        return true;
    }

    private void debugPrintln(String text) {
        if (GameSettings.debugMode) System.out.println(text);
    }

    /**
     * Linear scan that returns the first zone entity whose monster key equals fenwickKey; entities
     * with no key are skipped, and a null entity list or no match gives null.
     */
    private Entity getFenwick(GameContextService service) {
        ArrayList<Entity> entities = service.currentZone.entities;
        if (entities != null) {
            for (Entity e : entities) {
                String key = e.getMonsterKey();
                if (key == null) continue;
                if (key.equals(fenwickKey)) {
                    return e;
                }
            }
        }
        return null;
    }

    private boolean decoratorKeyComparison(String decoratorKey) {
        // Substring test, so a configured key of bedroom also matches a room keyed, for example,
        // large_bedroom.
        return decoratorKey.contains(this.decoratorKey);
    }

    private ArrayList<PlacedRoom> getRoomsThatFenwickMayBeSpawnedIn(GameContextService service) {
        // Rooms with no decorator key are skipped; the result may be empty, which spawnFenwick
        // treats as no spawn.
        ArrayList<PlacedRoom> rooms = service.currentZone.map.rooms;
        ArrayList<PlacedRoom> possibleRooms = new ArrayList<>();
        for (PlacedRoom room : rooms) {
            String key = room.decoratorKey;
            if (key == null) continue;
            if (decoratorKeyComparison(key)) {
                possibleRooms.add(room);
            }
        }
        return possibleRooms;
    }

    private ArrayList<MapPosition> getPositionsThatFenwickMayBeSpawnedAt(GameContextService service, PlacedRoom room) {
        TileMap map = service.currentZone.map;
        ArrayList<MapPosition> possiblePositions = new ArrayList<>();
        // Area bounds are half-open: an area with x1 = 2 and x2 = 5 scans columns 2, 3 and 4, and
        // rows work the same way; isBlocked is indexed by x first.
        for (int y = room.mapArea().y1(); y < room.mapArea().y2(); y++) {
            for (int x = room.mapArea().x1(); x < room.mapArea().x2(); x++) {
                if (!map.isBlocked[x][y]) {
                    MapPosition pos = new MapPosition(x, y);
                    possiblePositions.add(pos);
                }
            }
        }
        return possiblePositions;
    }

    private void spawnFenwick(GameContextService service) {
        // Checked first, so a second trigger does not place a duplicate Fenwick.
        Entity fenwick = getFenwick(service);
        if (fenwick != null) {
            debugPrintln("Fenwick is already present on this floor - aborting spawn");
            return;
        }
        ArrayList<PlacedRoom> possibleRooms = getRoomsThatFenwickMayBeSpawnedIn(service);
        if (possibleRooms.isEmpty()) {
            debugPrintln("No room to spawn Fenwick in on this floor - aborting spawn");
            return;
        }
        // Only this one random room is searched for a free tile; if it has none, the spawn ends
        // without trying the other candidate rooms.
        PlacedRoom room = possibleRooms.get(Utils.randInt(0, possibleRooms.size() - 1));
        ArrayList<MapPosition> possiblePositions = getPositionsThatFenwickMayBeSpawnedAt(service, room);
        if (possiblePositions.isEmpty()) {
            debugPrintln("No position to spawn Fenwick at in room - aborting spawn");
            return;
        }
        MapPosition position = possiblePositions.get(Utils.randInt(0, possiblePositions.size() - 1));
        // getSafe can yield null for an unknown key, and that ends the spawn with a message only
        // in debug mode.
        Monster fenwickType = MonsterBank.instance.getSafe(fenwickKey);
        if (fenwickType == null) {
            debugPrintln("No entry in `MonsterBank` with the key \"" + fenwickKey + "\" - aborting spawn");
            return;
        }
        // A creation failure is printed and swallowed, so execute still returns true.
        try {
            fenwick = service.entityCreationService.monster(fenwickType,
                    position,
                    null);
        } catch (RuntimeException ex) {
            System.out.println(ex);
            return;
        }
        // Wandering is limited to the chosen room before the entity is placed; the dialog and the
        // Adventurer source are attached after placement.
        fenwick.mapBehaviorComponent.wanderArea = room.mapArea();
        service.entityPlacerService.placeSimpleEntity(fenwick);
        fenwick.giveDialog(JavaScanner.M("Fenwick"), dialogKey);
        fenwick.npcComponent.source = NpcType.Adventurer;
    }

    /**
     * This effect provides no description text.
     */
    public String getDescription(GameContextService context, Params params) {
        return null;
    }

}
