package modules.dungeon.mapEvents.farm;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.townpaths.FarmPathCreator;

import dalrovel.Params;

/**
 * Lays dirt paths between the farm rooms that have a door or gate. FarmPathCreator skips rooms
 * without one, so every room of the map can be handed over.
 */
public class PlaceFarmPathsMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -2158660188248356822L;

	private int pathThicknessEast;
	private int pathThicknessWest;
	private int pathThicknessNorth;
	private int pathThicknessSouth;
	private String pathStyle;
	private boolean oneWayPaths;

	public PlaceFarmPathsMapEvent() {
		super("PlaceFarmPaths");
	}

	@Override
	public MapgenEvent create(Params params) {
		// Defaults: dirt style, one tile wide, one-way paths.
		PlaceFarmPathsMapEvent mapgenEvent = new PlaceFarmPathsMapEvent();
		mapgenEvent.pathStyle = params.getStr("pathStyle", "grass_dirt");
		mapgenEvent.pathThicknessEast = params.getInt("pathThicknessEast", 0);
		mapgenEvent.pathThicknessWest = params.getInt("pathThicknessWest", 0);
		mapgenEvent.pathThicknessNorth = params.getInt("pathThicknessNorth", 0);
		mapgenEvent.pathThicknessSouth = params.getInt("pathThicknessSouth", 0);
		mapgenEvent.oneWayPaths = params.getBoolean("oneWayPaths", true);

		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		FarmPathCreator farmPathCreator = new FarmPathCreator();
		farmPathCreator.pathStyle = pathStyle;
		farmPathCreator.pathThicknessEast = pathThicknessEast;
		farmPathCreator.pathThicknessWest = pathThicknessWest;
		farmPathCreator.pathThicknessNorth = pathThicknessNorth;
		farmPathCreator.pathThicknessSouth = pathThicknessSouth;
		farmPathCreator.oneWayPaths = oneWayPaths;
		farmPathCreator.execute(context, context.rooms);
	}

}
