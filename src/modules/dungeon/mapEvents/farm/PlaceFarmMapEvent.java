package modules.dungeon.mapEvents.farm;

import dot.GameContextService;
import dot.data.RoomDecoratorBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.selection.SelectionLayer;
import dalrovel.selection.SelectionParser;

import java.util.ArrayList;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.farm.FarmBarnRoomDecorator;

/**
 * Builds the farm layout. An open farmyard sits at the map center, with the barn and the selected
 * fields spread around it. Every decorated room gets a door on its own edge facing the yard: the
 * barn's edge becomes its wall with a real door, the outdoor rooms keep it as an open gate.
 */
public class PlaceFarmMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -3923332129923737813L;

	private SelectionLayer<RoomDecorator> fieldSelection;
	private String indoorFloorKey;
	private String indoorWallKey;

	public PlaceFarmMapEvent() {
		super("PlaceFarm");
	}

	@Override
	public MapgenEvent create(Params params) {
		PlaceFarmMapEvent mapgenEvent = new PlaceFarmMapEvent();

		String fieldSelectionParam = params.getStr("fieldSelection");

		SelectionParser<RoomDecorator> selectionParser = new SelectionParser<>(t -> RoomDecoratorBank.instance.get(t));

		mapgenEvent.indoorFloorKey = params.getStr("indoorFloorKey", "house");
		mapgenEvent.indoorWallKey = params.getStr("indoorWallKey", "outdoor");

		if(fieldSelectionParam != null){
			mapgenEvent.fieldSelection = selectionParser.parse(fieldSelectionParam);
			if (mapgenEvent.fieldSelection == null){
				throw new RuntimeException("fieldSelection missing output");
			}
		}
		else{
			mapgenEvent.fieldSelection = new SelectionLayer<RoomDecorator>();
		}

		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {

		ArrayList<RoomDecorator> fieldDecorators = this.fieldSelection.generate();

		final int noBuildingsPadding = 5;

		// add farmyard
		MapRoom farmyard = new MapRoom();
		farmyard.spreadBuffer = 3;
		farmyard.size = new MapSize(7, 6);
		farmyard.isOutside = true;
		farmyard.position = context.getArea().getCenter().shift(-Utils.half(farmyard.size.width), -Utils.half(farmyard.size.height)).toVector();

		ArrayList<MapRoom> standardRooms = new ArrayList<>();
		// A fresh barn each time, since it keeps the id of the farmer it places.
		standardRooms.add(createRoom(new FarmBarnRoomDecorator(), false));
		for(RoomDecorator decorator : fieldDecorators){
			standardRooms.add(createRoom(decorator, true));
		}

		ArrayList<MapRoom> staticRooms = new ArrayList<>();
		staticRooms.add(farmyard);

		ArrayList<MapRoom> allRooms = new ArrayList<>();
		allRooms.addAll(standardRooms);
		allRooms.addAll(staticRooms);

		MapArea buildingArea = new MapArea(noBuildingsPadding, noBuildingsPadding, context.width - noBuildingsPadding, context.height - noBuildingsPadding);
		final MapArea placeArea = farmyard.mapArea();
		MapUtil.placeAndSpread(() -> MapUtil.placeRooms(placeArea, allRooms), () -> MapUtil.spreadRooms(standardRooms, staticRooms));

		// Pull rooms to main area and resize
		MapUtil.pullRooms(allRooms, buildingArea);
		MapUtil.resizeMap(context, allRooms, 15);

		// remove rooms out of bounds.
		MapArea mapArea = new MapArea(0,0, context.width, context.height);
		allRooms.removeIf(room -> !mapArea.contains(room.mapArea()));

		// Outdoor rooms are cleared too, so no trees stand in the yard or the fields.
		context.removeOverlappingFeatures(allRooms, 2, false);

		context.startArea = farmyard.mapArea();

		ArrayList<MapRoom> decoratedRooms = allRooms.stream().filter(x -> x.getDecorator() != null).collect(Collectors.toCollection(ArrayList::new));
		MapPosition farmyardCenter = farmyard.getCenterMapPosition();
		for(MapRoom room : decoratedRooms){
			room.doorPosition = getEdgeDoor(room, farmyardCenter);
		}

		// Buildings are walled on their own edge: the walls go around the area one tile in.
		ArrayList<MapRoom> buildings = decoratedRooms.stream().filter(x -> !x.isOutside).collect(Collectors.toCollection(ArrayList::new));
		ArrayList<MapRoom> buildingInteriors = buildings.stream().map(x -> x.shrink(1)).collect(Collectors.toCollection(ArrayList::new));

		WallTexture wallTexture = WallTextureBank.instance.get(this.indoorWallKey);
		FloorTexture floorTexture = FloorTextureBank.instance.get(this.indoorFloorKey);
		MapUtil.addRoomWalls(context, buildingInteriors, wallTexture.id, floorTexture.id);

		for(MapRoom building : buildings){
			context.addDoor(building.doorPosition);
		}

		context.rooms.addAll(allRooms);
	}

	private MapRoom createRoom(RoomDecorator decorator, boolean isOutside) {
		MapRoom mapRoom = new MapRoom();
		mapRoom.spreadBuffer = Utils.randInt(3, 5);
		mapRoom.setDecorator(decorator);
		mapRoom.isOutside = isOutside;
		mapRoom.size = decorator.getPreferredSizeOrDefault();
		return mapRoom;
	}

	/**
	 * A tile on the room's own edge, on the side facing target, kept off the corners. FarmPathCreator
	 * expects doors there and starts its paths one tile further out.
	 */
	private MapPosition getEdgeDoor(MapRoom room, MapPosition target) {
		MapPosition center = room.getCenterMapPosition();
		Direction side = Direction.calculate4Directional(center.x, center.y, target.x, target.y);
		int x1 = (int) room.x1();
		int y1 = (int) room.y1();
		int x2 = (int) room.x2() - 1;
		int y2 = (int) room.y2() - 1;
		if(side == Direction.North){
			return new MapPosition(Utils.randInt(x1 + 1, x2 - 1), y1);
		}
		if(side == Direction.South){
			return new MapPosition(Utils.randInt(x1 + 1, x2 - 1), y2);
		}
		if(side == Direction.West){
			return new MapPosition(x1, Utils.randInt(y1 + 1, y2 - 1));
		}
		return new MapPosition(x2, Utils.randInt(y1 + 1, y2 - 1));
	}

}
