/*
 * Places the map's start area beside the first placed feature that is a job board and reserves its
 * tiles as a buffer. If no job board was placed, the start area is left as it was.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.map.MapArea;

public class SelectTownEntry extends MapgenEvent {
	private static final long serialVersionUID = -1426265976820921669L;

	public SelectTownEntry() {
		super("SelectTownEntry");
	}
	
    @Override
    public MapgenEvent create(Params params) {
    	SelectTownEntry mapgenEvent = new SelectTownEntry();
    	return mapgenEvent;
    }

	@SuppressWarnings("null")
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		PlacedItem jobBoard = context.placedFeatures.stream()
				.filter(placed -> placed.getFeature() != null && placed.getFeature().feature.is("job_board"))
				.findFirst().orElse(null);
		
		if (jobBoard == null) {
			return;
		}
		
		// The area is 4 by 3. It starts one tile before the board in x and two tiles past it in y,
		// so a board at (10, 20) gives an area starting at (9, 22).
		context.startArea = new MapArea(jobBoard.position.x-1, jobBoard.position.y+2, 4, 3);
		for (int x = context.startArea.x1(); x < context.startArea.x2(); ++x) {
			final int xPos = x;
			for (int y = context.startArea.y1(); y < context.startArea.y2(); ++y) {
				final int yPos = y;
				// Tiles are marked Buffer, not Reserved. There is no bounds check, so the board
				// must stand far enough from the map edge.
				context.tileReservation[xPos][yPos] = ReserveTileType.Buffer;
			}
		}
	}
}
