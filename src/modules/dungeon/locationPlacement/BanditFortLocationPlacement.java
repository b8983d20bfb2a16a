/*
 * Builds a walled bandit fort inside a zone's reserved building space. Rooms are generated in a
 * local MapGenContext sized to that space shrunk by one, then spread, trimmed, linked by hallways
 * and doors, walled and styled. Rooms are then given decorators: a loot room, an adjacent boss
 * room and a weighted mix for the rest. After that the "bandit_fort" mapgen instructions run. The
 * finished layout is copied into the zone at the padded offset, and a bridge is built outward from
 * the chosen entrance. checkRequirements verifies the bank keys that addToMap looks up.
 */
package modules.dungeon.locationPlacement;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.RoomDecoratorBank;
import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.data.loottable.LootTableBank;
import dot.data.mapgen.MapgenInstructionBank;
import dot.data.overworld.LocationPlacement;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.LocationPlacementResult;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.factions.FactionBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomWeights;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tools.RoomAssigner;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTextureBank;
import dot.services.IHasRequirements;

import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.UUID;

import modules.dungeon.mapEvents.DecorateRoomsMapEvent;
import modules.dungeon.roomDecorators.dungeon.Hallway_Room;
import modules.factions.gremlins.decorators.GremlinFortLootRoom_Room;

public class BanditFortLocationPlacement extends LocationPlacement implements IHasRequirements
{
	public BanditFortLocationPlacement()
	{
		super("bandit_fort", "Bandit Fort");
	}

	@Override
	public LocationPlacementResult addToMap(GameContextService context, OverworldLocation location, LocationPlacementReference reference,
											MapZone mapZone)
	{
		// A fresh random id tags everything generated for this placement and is returned as the
		// result's entityReference.
		var uuid = UUID.randomUUID();
		var eventReference = uuid.toString();

		var mainArea = mapZone.reserveBuildingSpace;
		// All positions below are local to padded until they are shifted by padded.position near
		// the end.
		var padded = mapZone.reserveBuildingSpace.shrink(1);

		var buildingContext = new MapGenContext(padded.size.width, padded.size.height);
		buildingContext.eventReference = eventReference;
		var buildingArea = buildingContext.getArea();

		// Generate a fort layout
		var rooms = new ArrayList<MapRoom>();
		// Each room gets a random size and a one-tile spread buffer, which keeps rooms apart when
		// they are spread.
		var roomCount = Utils.randInt(6, 11);
		for (var x = 0; x < roomCount; x++)
		{
			var room = new MapRoom();
			room.size = new MapSize(Utils.randInt(6, 9), Utils.randInt(6, 8));
			room.spreadBuffer = 1;

			rooms.add(room);
		}

		// Rooms start packed in a 6x6 area at the centre and are pushed outward from there.
		var placementArea = buildingArea.getCenterArea(6, 6);

		MapUtil.placeAndSpreadRooms(placementArea, rooms);

		// Rooms that end up outside the area shrunk by 4 are dropped, which leaves a margin for
		// the outer wall and entrance; an empty list is fatal.
		var remaining = buildingArea.shrink(4);
		MapUtil.removeOutOfBounds(remaining, rooms);

		if (rooms.isEmpty()) throw new RuntimeException("Failed to place fort, failed to generate rooms");

		// Links the rooms along a minimum spanning tree before the hallway builder below runs over
		// the same room list.
		RoomConnectionFinderUtil.connectWithMSTOnly(rooms, new StandardRoomConnectorBuilder(3));

		// Only this second builder's hallways, doors and empty doors are carved and registered
		// below.
		var connector = new StandardRoomConnectorBuilder(3);
		connector.connectRooms(rooms);

		// Put proper door on front door
		var selectedEntry = MapLocationUtil.determineFortEntry(mapZone, rooms, padded);
		connector.doors.add(selectedEntry.doorPosition);

		// Copied because it is later shifted and moved in place, which leaves selectedEntry
		// unchanged.
		var entrance = selectedEntry.doorPosition.copy();

		// Expanding the rooms' bounding box by one gives a solid ring of wall around the outermost
		// rooms.
		var bounds = MapUtil.getBoundingBox(rooms).expand(1);

		// Order matters: the whole box is walled first, then rooms, hallways and doors are cleared
		// out of it; reversing this would wall over the carved tiles.
		MapGenUtil.markAsWall(buildingContext, bounds);
		MapGenUtil.clearRooms(buildingContext, rooms);
		MapGenUtil.clearRooms(buildingContext, connector.hallways);
		MapGenUtil.clearDoors(buildingContext, connector.doors);
		MapGenUtil.clearDoors(buildingContext, connector.emptyDoors);

		// Registering rooms, hallways and doors on the context lets the decorators and mapgen
		// events below see the layout.
		buildingContext.rooms.addAll(rooms);
		buildingContext.hallways.addAll(connector.hallways);
		buildingContext.addDoors(connector.doors);
		buildingContext.addEmptyDoors(connector.emptyDoors);

		// Apply style
		var floor = FloorTextureBank.instance.get("house");
		var wall = WallTextureBank.instance.get("outdoor");

		// x2 and y2 are exclusive, so every tile of the walled box, ring included, gets the house
		// floor and outdoor wall styles.
		for (var x = bounds.x1(); x < bounds.x2(); x++)
			for (var y = bounds.y1(); y < bounds.y2(); y++)
			{
				buildingContext.floorStyle[x][y] = floor.id;
				buildingContext.wallStyle[x][y] = wall.id;
			}

		// Add rooms
		decorateRooms(context, eventReference, buildingContext, selectedEntry.room);

		// Instruction events and conditional effects run only after rooms are decorated, so they
		// act on the finished local layout.
		var instructions = MapgenInstructionBank.instance.get("bandit_fort");

		for (var mapgenEvent : instructions.events)
			mapgenEvent.execute(context, buildingContext);

		context.immediateEffectService.executeConditionals(instructions.conditionalEffects, context.player);

		// Apply
		MapLocationUtil.applyMapToZone(context, buildingContext, mapZone, padded, eventReference);

		// Converts the entrance to zone coordinates, then steps it one tile out in the entry
		// direction, where the bridge starts.
		entrance = entrance.shift(padded.position);
		entrance.move(selectedEntry.direction);

		MapLocationUtil.createBridge(mapZone.map, entrance, selectedEntry.direction);

		var r = new LocationPlacementResult();
		// finalArea is the same object as bounds, so its position is shifted in place to zone
		// coordinates before it is reported.
		var finalArea = bounds;
		finalArea.position = finalArea.position.shift(padded.position); // Shift to game coordinates
		r.area = finalArea;
		r.entityReference = eventReference;

		return r;
	}

	@Override
	public void removeFromMap(GameContextService context, OverworldLocation location,
							  LocationPlacementReference reference, MapZone mapZone)
	{
		MapLocationUtil.removeLocation(context, location, reference, mapZone, true);
	}

	@Override
	public OverworldLocationFactionStructure getInitialInfluence()
	{
		var bandits = FactionBank.instance.get("bandit");

		return new OverworldLocationFactionStructure(bandits.id, 7, 10);
	}

	/**
	 * Assigns room decorators on the context's rooms, starting from the entrance room, and then
	 * runs the decorate event to furnish them.
	 */
	private void decorateRooms(GameContextService context, String eventReference, MapGenContext buildingContext,
							   MapRoom entranceRoom)
	{
		var roomWeightList = new ArrayList<RoomWeight>();

		var rooms = buildingContext.rooms;

		// Without an entrance room there is no origin for the distance search below, so generation
		// fails outright.
		if (entranceRoom == null) throw new RuntimeException("Failed generate fort, unable to find entrance");

		// The loot room is the unassigned single-connection room furthest from the entrance;
		// priority 10 is given to it and to the boss room.
		var grinderRoom = MapLocationUtil.getFurthestUnassignedSingleConnectRoom(entranceRoom, rooms);
		var lootTable = LootTableBank.instance.get("bandit_fort_big");
		grinderRoom.setDecorator(new GremlinFortLootRoom_Room(lootTable));
		grinderRoom.priority = 10;

		// The boss room is picked at random from the loot room's connected rooms, so the two are
		// always adjacent.
		var boss = Utils.randomItem(grinderRoom.connectedRooms);
		boss.setDecorator(RoomDecoratorBank.instance.get("bandit_fort_boss"));
		boss.priority = 10;

		// Bedroom, storage and dining hall each have minimumOccurrences 1; kitchen, armory and
		// plain hallway rooms are optional, and hallway has the largest weight at 1.
		var w = new RoomWeight();
		w.weight = 0.1;
		w.minimumOccurrences = 1;
		w.decorator = RoomDecoratorBank.instance.get("bandit_bedroom");
		roomWeightList.add(w);

		w = new RoomWeight();
		w.weight = 0.1;
		w.minimumOccurrences = 1;
		w.decorator = RoomDecoratorBank.instance.get("bandit_storage");
		roomWeightList.add(w);

		w = new RoomWeight();
		w.weight = 0.4;
		w.minimumOccurrences = 1;
		w.decorator = RoomDecoratorBank.instance.get("bandit_dininghall");
		roomWeightList.add(w);

		w = new RoomWeight();
		w.weight = 0.2;
		w.minimumOccurrences = 0;
		w.decorator = RoomDecoratorBank.instance.get("kitchen");
		roomWeightList.add(w);

		w = new RoomWeight();
		w.weight = 0.2;
		w.minimumOccurrences = 0;
		w.decorator = RoomDecoratorBank.instance.get("armory");
		roomWeightList.add(w);

		w = new RoomWeight();
		w.weight = 1;
		w.minimumOccurrences = 0;
		w.decorator = new Hallway_Room();
		roomWeightList.add(w);

		// Assign rooms
		var roomWeights = new RoomWeights(roomWeightList);

		var roomAssigner = new RoomAssigner();
		roomAssigner.assignRooms(rooms, roomWeights);

		// Decoration runs after assignment so every room already holds its decorator.
		var decorate = new DecorateRoomsMapEvent();
		decorate.execute(context, buildingContext);
	}

	@Override
	public void checkRequirements()
	{
		MapgenInstructionBank.instance.ensureExists("bandit_fort");

		RoomDecoratorBank.instance.ensureExists("bandit_bedroom");
		RoomDecoratorBank.instance.ensureExists("bandit_storage");
		RoomDecoratorBank.instance.ensureExists("bandit_dininghall");
		RoomDecoratorBank.instance.ensureExists("bandit_fort_boss");
		RoomDecoratorBank.instance.ensureExists("armory");

		LootTableBank.instance.ensureExists("bandit_fort_big");

		FloorTextureBank.instance.ensureExists("house");
		WallTextureBank.instance.ensureExists("outdoor");
	}
}
