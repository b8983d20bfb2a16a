/*
 * Picks a random 45 by 45 area at least 3 tiles from the low edges that stays clear of the central
 * 20 by 20 area, and stores it as the context's reserved building space. Up to 50 random positions
 * are drawn. After that, one of the four corners is picked at random instead.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class ReserveBuildingSpace extends MapgenEvent {
	private static final long serialVersionUID = 6781552328636544997L;
	
	public ReserveBuildingSpace() {
		super("ReserveBuildingSpace");
	}
	
    @Override
    public MapgenEvent create(Params params) {
    	ReserveBuildingSpace mapgenEvent = new ReserveBuildingSpace();
    	return mapgenEvent;
    }

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		int reserveSpaceWidth = 45;
		int reserveSpaceHeight = 45;
		int buffer = 3;
		int minimumX = buffer;
		// This is the largest top-left x that still leaves the buffer on the far side. For
		// example, a map width of 100 gives 100 - 3 - 45 = 52.
		int maximumX = context.width - buffer - reserveSpaceWidth;
		int minimumY = buffer;
		int maximumY = context.height - buffer - reserveSpaceHeight;
		
		MapArea safeArea = context.getArea().getCenterArea(20, 20);
		MapArea reservedSpace = null; 
		int attempts = 0;
		
		do {
			int x = Utils.randInt(minimumX, maximumX);
			int y = Utils.randInt(minimumY, maximumY);
			
			reservedSpace = new MapArea(x, y, reserveSpaceWidth, reserveSpaceHeight);
		} while (++attempts < 50 && safeArea.intersects(reservedSpace));
		
		// attempts is 50 whenever all 50 draws were used, whether or not the last one cleared the
		// centre.
		if (attempts >= 50) {
			// Each roll value picks one corner, from low or high x combined with low or high y.
			int roll = Utils.randInt(1, 4);
			
			if (roll == 1) {
				int x = buffer;
				int y = buffer;
				reservedSpace = new MapArea(x, y, reserveSpaceWidth, reserveSpaceHeight);
			} else if (roll == 2) {
				// The far-side corners subtract the buffer twice, so they sit 6 tiles from that
				// edge. For example, a width of 100 gives x = 100 - 45 - 6 = 49.
				int x = context.width - reserveSpaceWidth - buffer - buffer;
				int y = buffer;				
				reservedSpace = new MapArea(x, y, reserveSpaceWidth, reserveSpaceHeight);
			} else if (roll == 3) {
				int x = buffer;
				int y = context.height - reserveSpaceHeight - buffer - buffer;
				reservedSpace = new MapArea(x, y, reserveSpaceWidth, reserveSpaceHeight);
			} else if (roll == 4) {
				int x = context.width - reserveSpaceWidth - buffer - buffer;
				int y = context.height - reserveSpaceHeight - buffer - buffer;
				reservedSpace = new MapArea(x, y, reserveSpaceWidth, reserveSpaceHeight);
			}
		}
		
		// If the roll matches none of the four branches, the last random draw is kept.
		context.reserveBuildingSpace = reservedSpace;
	}
}
