/*
 * Places a single NPC inside a room chosen by its decorator key during map generation. create
 * reads the monster, dialog, room, name and type from Params, falling back to the Adventurer type.
 * _execute finds the room, checks the monster, picks a spawn tile within the room's area and
 * records the placed monster, marking its tile occupied. A failed room, monster or position lookup
 * logs a warning and leaves the map untouched. On deserialization, the localized name is filled in
 * for instances that lack one.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapgen3.ReserveTileType;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;

public class AddNpcMapEvent extends MapgenEvent {
    private static final long serialVersionUID = 1488759198569022173L;

    private String monster;
    private String dialog;
    private String room;
    private NpcType type;
    private String name;
    private boolean allowStairsSpawn;
    private LocalizableText nameText;

    public AddNpcMapEvent() {
        super("add_npc");
    }

    @Override
    public MapgenEvent create(Params params) {
        var mapgenEvent = new AddNpcMapEvent();

        mapgenEvent.monster = params.getStr("monster", null);
        mapgenEvent.dialog = params.getStr("dialog", null);
        mapgenEvent.room = params.getStr("room", null);
        String name = params.getStr("name", null);
        // The localized name is built only when a name was given, so a missing name leaves both
        // name and nameText null.
        LocalizableText nameText = name != null ? LocalizableText.T(name) : null;
        mapgenEvent.name = name;
        mapgenEvent.nameText = nameText;
        mapgenEvent.allowStairsSpawn = params.getBoolean("allowStairsSpawn", false);
        String typeStr = params.getStr("type", null);
        if (typeStr == null) {
            mapgenEvent.type = NpcType.Adventurer;
        } else {
            // valueOf throws IllegalArgumentException for any type string that does not exactly
            // match an NpcType constant name.
            mapgenEvent.type = NpcType.valueOf(typeStr);
        }
        return mapgenEvent;
    }

    @Override
    public void _execute(GameContextService service, MapGenContext map) {
        TileSelectionService tileSelectionService = service.tileSelectionService;

        // With no room key the event does nothing and logs nothing.
        if (room == null) {
            return;
        }

        // CHECK ROOM
        String roomKey = room.toLowerCase();
        // Matching ignores case on both sides and skips rooms without a decorator; if several
        // rooms share the key, the first one in map.rooms is used.
        MapRoom room = map.rooms.stream()
                .filter(x -> x.getDecorator() != null)
                .filter(x -> roomKey.equals(x.getDecorator().key.toLowerCase()))
                .findFirst().orElse(null);

        if (room == null) {
            Logger.warning("Failed to place NPC, could not find room '" + roomKey + "'.");
            return;
        }

        // CHECK MONSTER
        Monster monsterType = MonsterBank.instance.getSafe(this.monster);

        // An unknown monster key aborts placement before any tile is chosen.
        if (monsterType == null) {
            Logger.warning("Failed to place NPC, could not find monster '" + this.monster + "'.");
            return;
        }

        // CHECK DIALOG
        DialogConversationFactory dialogType = DialogBank.instance.getSafe(dialog);

        MapArea area = room.mapArea();

        MapPosition position;
        // When stairs spawns are allowed, custom validators are passed instead of the defaults.
        // The spawn tile itself must be in bounds, unblocked and unreserved. Buffer tiles may
        // carry reservation values up to 1.
        if (allowStairsSpawn) {
            MapPositionValidator tileValidator = new MapPositionValidator() {
                @Override public boolean isValid(int x, int y) {
                    if (!map.isInBounds(x, y)) return false;
                    if (map.isBlocked[x][y]) return false;
                    if (map.tileReservation[x][y] != ReserveTileType.None) return false;
                    return true;
                }
            };
            MapPositionValidator bufferValidator = new MapPositionValidator() {
                @Override public boolean isValid(int x, int y) {
                    if (!map.isInBounds(x, y)) return false;
                    if (map.isBlocked[x][y]) return false;
                    if (map.tileReservation[x][y] > 1) return false;
                    return true;
                }
            };

            position = tileSelectionService.selectSpawnTile(map, area, tileValidator, bufferValidator, 4);
        } else {
            position = tileSelectionService.selectSpawnTile(map, area, 4);
        }

        // No valid tile in the room's area means the NPC is skipped entirely.
        if (position == null) {
            Logger.warning("Failed to place NPC, could not find a valid position for '" + this.monster + "'.");
            return;
        }

        PlacedMonster monster = new PlacedMonster(monsterType, room, area, position, true);
        // An unknown dialog does not stop placement; the NPC is simply left without a dialog key.
        if (dialogType != null) {
            monster.dialogKey = dialog;
        }
        monster.npcType = this.type;
        monster.entityName = name;
        monster.entityNameText = nameText;

        map.placedMonsters.add(monster);
        // The tile is recorded as occupied by this monster type right after the NPC is added, so
        // map state and the placed list agree.
        map.markOccupied(monsterType, position.x, position.y);
    }

    /**
     * After the default field restore, an instance whose nameText came back null gets one derived
     * from the stored name through LocalizableText.getCompatible.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        // older saves did not have LocalizableText for monster names
        if (this.nameText == null) {
            this.nameText = LocalizableText.getCompatible(this.name);
        }
    }
}
