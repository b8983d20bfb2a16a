package dot.mapgen3.maps;

import dot.Logger;
import dot.data.mapgen.MapgenInstruction;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.services.npcslot.NpcSlot;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * All of these are broad modifications that can be applied to the dungeon. Pertains to mapgen and map
 * gimmicks
 */
public class DungeonModifiers {
  /** A list of rooms that will appear somewhere in this dungeon */
  public ArrayList<RoomDecorator> questRooms = new ArrayList<>();
  /** A list of npc references that should appear somewhere in this dungeon */
  public ArrayList<NpcSlot> npcReferences = new ArrayList<>();
  /** THe list of map events that will appear in this dungeon */
  public ArrayList<MapgenEvent> mapEvents = new ArrayList<>();

  /**
   * Builds one entry per floor instruction, in input order, each with its own empty modifiers.
   * Quest rooms, npc references and map events are then spread over them. An empty input gives an
   * empty result.
   */
  public ArrayList<DungeonModifierMapped> getMappedFloors(
      ArrayList<MapgenInstruction> floorInstructions) {
    int floorCount = floorInstructions.size();
    ArrayList<DungeonModifierMapped> mappedFloors = new ArrayList<>();

    // - - - - - A S S I G N   F L O O R S - - - - -
    for (int x = 0; x < floorInstructions.size(); x++) {
      DungeonModifierMapped mappedFloor = new DungeonModifierMapped();
      mappedFloor.floorInstruction = floorInstructions.get(x);
      mappedFloor.dungeonModifiers = new DungeonModifiers();
      mappedFloors.add(mappedFloor);
    }

    // - - - - - A P P L Y   Q U E S T   R O O M S - - - - -
    applyQuestRooms(mappedFloors);

    return mappedFloors;
  }

  /**
   * Floors whose instruction sets blockQuestRooms are skipped. If no floor remains, nothing is
   * placed, not even everyFloor events, and a message is logged only when quest rooms exist.
   */
  private void applyQuestRooms(ArrayList<DungeonModifierMapped> floorInstructions) {
    // - - - - - R O L L   F L O O R S - - - - -
    List<DungeonModifierMapped> validFloors =
        floorInstructions.stream()
            .filter(x -> !x.floorInstruction.blockQuestRooms)
            .collect(Collectors.toList());

    if (validFloors.isEmpty()) {
      if (!questRooms.isEmpty()) {
        Logger.information("Failed to place quest room, dungeon has no valid floors for placement.");
      }
    } else {
      // - - -  Q U E S T   R O O M S   - - -
      for (RoomDecorator item : questRooms) {
        // Each item is drawn independently, so one floor can receive several items.
        DungeonModifierMapped selected = Utils.randomItem(validFloors);
        selected.dungeonModifiers.questRooms.add(item);
      }

      // - - - -  N P C   R E F   - - - -
      for (NpcSlot item : this.npcReferences){
        DungeonModifierMapped selected = Utils.randomItem(validFloors);
        selected.dungeonModifiers.npcReferences.add(item);
      }

      // - - - -  M A P   E V E N T S   - - - -
      List<DungeonModifierMapped> validMapEventFloors =
          floorInstructions.stream()
              .filter(x -> !x.floorInstruction.blockQuestRooms)
              .collect(Collectors.toList());

      for (MapgenEvent mapEvent : mapEvents) {
        if (mapEvent.everyFloor) {
          // special case, apply to every mapped floor
          for (DungeonModifierMapped floorInstruction : floorInstructions) {
            floorInstruction.dungeonModifiers.mapEvents.add(mapEvent);
          }
        } else {
          // selectFloor may return null; that event is then logged and dropped.
          DungeonModifierMapped selected = mapEvent.selectFloor(validMapEventFloors);
          if (selected == null) {
            Logger.information("Failed to select a floor, could not place mapevent " + mapEvent.key);
          } else {
            selected.dungeonModifiers.mapEvents.add(mapEvent);
          }
        }
      }
    }
  }
}
