/*
 * Builds a walled gremlin fort inside the zone's reserved building space. It generates rooms in a
 * private map context, spreads them out from the centre and joins them with hallways. It then
 * picks an entrance, paints the enclosing box as indoors and decorates the rooms. Next it runs the
 * "gremlin_fort" mapgen events, copies the result into the zone and adds a bridge outside the
 * entry door. Everything up to applyMapToZone uses coordinates relative to the shrunk area, so the
 * door position and bounding box are shifted by that area's position afterwards. One UUID string
 * links the context, the zone copy and the returned result.
 */
package modules.factions.gremlins.locationplacements;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.RoomDecoratorBank;
import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.mapgen.MapgenInstruction;
import dot.data.mapgen.MapgenInstructionBank;
import dot.data.overworld.LocationPlacement;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.LocationPlacementResult;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomWeights;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.tools.RoomAssigner;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;
import dot.services.IHasRequirements;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.UUID;

import modules.dungeon.locationPlacement.MapLocationUtil;
import modules.dungeon.mapEvents.DecorateRoomsMapEvent;
import modules.dungeon.roomDecorators.dungeon.Hallway_Room;
import modules.factions.gremlins.decorators.GremlinFortBossRoomDecorator;
import modules.factions.gremlins.decorators.GremlinFortLootRoom_Room;

public class GremlinFortLocationPlacement extends LocationPlacement implements IHasRequirements {

  public GremlinFortLocationPlacement() {
    super("gremlin_fort", "Gremlin Fort");
  }

  @Override
  public LocationPlacementResult addToMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
    UUID uuid = UUID.randomUUID();
    String eventReference = uuid.toString();

    MapArea buildingSpace = zone.reserveBuildingSpace;
    // The context below is sized to this area, so relative (0,0) maps to allocatedArea.position.
    // That is why the later entry door and bounding box are shifted by this position and not by
    // the raw reserved space.
    MapArea allocatedArea = zone.reserveBuildingSpace.shrink(1);

    MapGenContext relativeMap = new MapGenContext(allocatedArea.size.width, allocatedArea.size.height);
    relativeMap.eventReference = eventReference;

    MapArea relativeArea = relativeMap.getArea();

    // Build and place rooms
    ArrayList<MapRoom> rooms = new ArrayList<>();

    // Each room is 6 to 8 tiles per side, and each gets a spreadBuffer of 1 that the spreading
    // step uses.
    int roomCount = Utils.randInt(6, 10);
    for (int x = 0; x < roomCount; x++) {
      MapRoom mapRoom = new MapRoom();
      mapRoom.size = new MapSize(Utils.randInt(6, 8), Utils.randInt(6, 8));
      mapRoom.spreadBuffer = 1;
      rooms.add(mapRoom);
    }

    // Rooms start packed in a 6x6 centre patch, and placeAndSpreadRooms pushes them apart from
    // there.
    MapArea placeArea = relativeArea.getCenterArea(6, 6);
    MapUtil.placeAndSpreadRooms(placeArea, rooms);

    // Rooms spreading past a 4-tile inner margin are dropped. The bounding box grown by 1 then
    // stays at least 3 tiles inside the context, which keeps the wall loop's array indices in
    // range.
    MapArea checkArea = relativeArea.shrink(4);
    MapUtil.removeOutOfBounds(checkArea, rooms);

    // Removal can discard every room, and the decoration step needs at least an entrance, so
    // generation aborts with an exception instead of returning null.
    if (rooms.isEmpty()) {
      throw new RuntimeException("Failed to place fort, failed to generate rooms");
    }

    // Connect Rooms
    RoomConnectionFinderUtil.connectWithMSTOnly(rooms, new StandardRoomConnectorBuilder(3));
    // The doors and hallways of this builder, not of the one passed to the MST call, are the ones
    // carved and registered below.
    StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(3);
    connectionBuilder.connectRooms(rooms);

    // Find spot for entrance and add it to doors
    MapLocationUtil.SelectedEntry selectedEntry = MapLocationUtil.determineFortEntry(zone, rooms, allocatedArea);
    // Adding the entry door here lets clearDoors carve it and addDoors register it along with the
    // hallway doors.
    connectionBuilder.doors.add(selectedEntry.doorPosition);

    // This is for placing the bridge later
    MapPosition entryDoorPosition = selectedEntry.doorPosition.copy();

    // Mark exterior walls
    MapArea boundingArea = MapUtil.getBoundingBox(rooms).expand(1);

    // Set walls and clear rooms
    MapGenUtil.markAsWall(relativeMap, boundingArea);
    // The whole box is walled first and rooms, hallways and doors are carved out of it afterwards.
    // In the reverse order, the wall fill would overwrite the open tiles.
    MapGenUtil.clearRooms(relativeMap, rooms);
    MapGenUtil.clearRooms(relativeMap, connectionBuilder.hallways);
    MapGenUtil.clearDoors(relativeMap, connectionBuilder.doors);
    MapGenUtil.clearDoors(relativeMap, connectionBuilder.emptyDoors);

    // Add rooms and doors to map gen context
    relativeMap.rooms.addAll(rooms);
    // The context must hold rooms, hallways and doors before decorateRooms and the mapgen events
    // read them.
    relativeMap.hallways.addAll(connectionBuilder.hallways);
    relativeMap.addDoors(connectionBuilder.doors);
    relativeMap.addEmptyDoors(connectionBuilder.emptyDoors);

    FloorTexture floorTexture = FloorTextureBank.instance.get("house");
    WallTexture wallTexture = WallTextureBank.instance.get("vine");

    // The box includes the one-tile wall ring, so the walls get the vine style and count as
    // indoors too. x2 and y2 are exclusive bounds.
    for (int x = boundingArea.x1(); x < boundingArea.x2(); x++) {
      for (int y = boundingArea.y1(); y < boundingArea.y2(); y++) {
        relativeMap.floorStyle[x][y] = floorTexture.id;
        relativeMap.wallStyle[x][y] = wallTexture.id;
        relativeMap.isIndoors[x][y] = true;
      }
    }

    // Room decoration
    decorateRooms(service, eventReference, relativeMap, selectedEntry.room);

    // Run the fort's map generation events
    MapgenInstruction encounterPackage = MapgenInstructionBank.instance.get("gremlin_fort");
    // The events run after decoration, so they operate on the rooms with their decorators already
    // applied.
    for (MapgenEvent event : encounterPackage.events) {
      event.execute(service, relativeMap);
    }
    // The package's conditional effects are evaluated against the current player, not against the
    // map.
    service.immediateEffectService.executeConditionals(encounterPackage.conditionalEffects, service.player);

    // From here on, positions must be in zone coordinates.
    MapLocationUtil.applyMapToZone(service, relativeMap, zone, allocatedArea, eventReference);

    // Create a bridge too!
    entryDoorPosition = entryDoorPosition.shift(allocatedArea.position);
    // After the shift into zone coordinates, the position is moved along the entry direction, away
    // from the fort, before the bridge is built from it.
    entryDoorPosition.move(selectedEntry.direction);
    MapLocationUtil.createBridge(zone.map, entryDoorPosition, selectedEntry.direction);

    LocationPlacementResult result = new LocationPlacementResult();
    // The box is converted to zone coordinates so the result area matches what was written into
    // the zone.
    boundingArea.position = boundingArea.position.shift(allocatedArea.position);
    result.area = boundingArea;
    result.entityReference = eventReference;

    return result;
  }

  @Override
  public void removeFromMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
    MapLocationUtil.removeLocation(service, location, reference, zone, true);
  }

  @Override
  public OverworldLocationFactionStructure getInitialInfluence() {
    Faction faction = FactionBank.instance.get("gremlin");
    return new OverworldLocationFactionStructure(faction.id, 7, 10);
  }

  /**
   * Fixes the two special rooms first and then fills the rest by weight. The loot room is the one
   * furthest from the entrance, and the boss room is a random neighbour of it. A null entrance
   * aborts generation.
   */
  private void decorateRooms(GameContextService service, String eventReference, MapGenContext relativeMap, MapRoom entranceRoom) {
    ArrayList<RoomWeight> roomWeightList = new ArrayList<>();
    ArrayList<MapRoom> rooms = relativeMap.rooms;

    // Find loot room furthest from the entrance
    MapRoom lootRoom;
    if (entranceRoom == null) {
      throw new RuntimeException("Failed generate fort, unable to find entrance") ;
    } else {
      lootRoom = MapLocationUtil.getFurthestUnassignedSingleConnectRoom(entranceRoom, rooms);
    }

    // Fill loot room
    LootTable loot = LootTableBank.instance.get("gremlin_fort_big");
    lootRoom.setDecorator(new GremlinFortLootRoom_Room(loot));
    lootRoom.priority = 10;

    // Find boss room next to loot room
    MapRoom bossRoom = Utils.randomItem(lootRoom.connectedRooms);
    bossRoom.setDecorator(new GremlinFortBossRoomDecorator());
    bossRoom.priority = 10;

    RoomWeight roomWeight;

    // The three gremlin decorators each have a minimum of one occurrence. The hallway filler has
    // the largest weight, 1.0, and no minimum.
    roomWeight = new RoomWeight();
    roomWeight.weight = 0.1;
    roomWeight.minimumOccurrences = 1;
    roomWeight.decorator = RoomDecoratorBank.instance.get("gremlin_bedroom");
    roomWeightList.add(roomWeight);

    roomWeight = new RoomWeight();
    roomWeight.weight = 0.1;
    roomWeight.minimumOccurrences = 1;
    roomWeight.decorator = RoomDecoratorBank.instance.get("gremlin_storage_legacy");
    roomWeightList.add(roomWeight);

    roomWeight = new RoomWeight();
    roomWeight.weight = 0.4;
    roomWeight.minimumOccurrences = 1;
    roomWeight.decorator = RoomDecoratorBank.instance.get("gremlin_dininghall");
    roomWeightList.add(roomWeight);

    RoomWeight roomWeight2 = new RoomWeight();
    roomWeight2.weight = 1.0;
    roomWeight2.minimumOccurrences = 0;
    roomWeight2.decorator = new Hallway_Room();
    roomWeightList.add(roomWeight2);

    RoomWeights roomWeights = new RoomWeights(roomWeightList);

    RoomAssigner roomAssigner = new RoomAssigner();
    // The assigner is given all rooms, including the loot and boss rooms that already have
    // decorators set.
    roomAssigner.assignRooms(rooms, roomWeights);

    DecorateRoomsMapEvent decorateRooms = new DecorateRoomsMapEvent();
    // The decorators chosen above only take effect on the context once this event runs.
    decorateRooms.execute(service, relativeMap);
  }

  @Override
  public void checkRequirements() {
    // Checks the mapgen instruction, room decorators and loot table that the generation fetches by
    // key.
    MapgenInstructionBank.instance.ensureExists("gremlin_fort");
    RoomDecoratorBank.instance.ensureExists("gremlin_bedroom");
    RoomDecoratorBank.instance.ensureExists("gremlin_storage_legacy");
    RoomDecoratorBank.instance.ensureExists("gremlin_dininghall");
    RoomDecoratorBank.instance.ensureExists("gremlin_fort_boss");
    LootTableBank.instance.ensureExists("gremlin_fort_big");
  }
}
