/*
 * Lays town paths between rooms already stored in context.rooms, so it must run after an event
 * that fills that list, such as the town placement event. create reads path style, per-direction
 * thickness and flags from Params into a new instance. _execute keeps enclosed rooms, plus outside
 * ones when pathToOutsideRooms is set, that have a door position, copies the settings onto a
 * TownPathCreator and lets it draw the paths.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.townpaths.TownPathCreator;

import dalrovel.Params;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class PlaceTownPathsMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 3811126103311675789L;

	protected final int porchPathLength = 2;
	/**
	 * Per-direction thickness passed to TownPathCreator; create sets each from Params with a
	 * default of 1.
	 */
	protected int pathThicknessEast = 1;
	protected int pathThicknessWest = 1;
	protected int pathThicknessNorth = 1;
	protected int pathThicknessSouth = 1;
	protected String pathStyle;
	protected boolean allowDiagonals;
	protected boolean oneWayPaths;
	protected boolean pathToOutsideRooms = false;

	public PlaceTownPathsMapEvent() {
		super("PlaceTownPaths");
	}

	@Override
	public MapgenEvent create(Params params) {
		PlaceTownPathsMapEvent mapgenEvent = new PlaceTownPathsMapEvent();
		mapgenEvent.pathStyle = params.getStr("pathStyle", "cobblestone");
		mapgenEvent.pathThicknessEast = params.getInt("pathThicknessEast", 1);
		mapgenEvent.pathThicknessWest = params.getInt("pathThicknessWest", 1);
		mapgenEvent.pathThicknessNorth = params.getInt("pathThicknessNorth", 1);
		mapgenEvent.pathThicknessSouth = params.getInt("pathThicknessSouth", 1);
		mapgenEvent.allowDiagonals = params.getBoolean("allowDiagonals", true);
		mapgenEvent.oneWayPaths = params.getBoolean("oneWayPaths", false);
		mapgenEvent.pathToOutsideRooms = params.getBoolean("pathToOutsideRooms", false);

		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		ArrayList<MapRoom> rooms = context.rooms;
		// Rooms with a null doorPosition are always skipped, outside ones included.
		ArrayList<MapRoom> connectRooms = rooms.stream().filter(x -> !x.isOutside || pathToOutsideRooms).filter(x -> x.doorPosition != null).collect(Collectors.toCollection(ArrayList::new));
		TownPathCreator townPathCreator = new TownPathCreator();
		townPathCreator.pathStyle = pathStyle;
		townPathCreator.pathThicknessEast = pathThicknessEast;
		townPathCreator.pathThicknessWest = pathThicknessWest;
		townPathCreator.pathThicknessNorth = pathThicknessNorth;
		townPathCreator.pathThicknessSouth = pathThicknessSouth;
		townPathCreator.allowDiagonals = allowDiagonals;
		townPathCreator.oneWayPaths = oneWayPaths;
		townPathCreator.execute(context, connectRooms);
	}

}
