/*
 * Marks the ground around each room as explored while keeping building interiors hidden, then
 * reveals placed features that stand on explored tiles. The first pass sets isExplored across each
 * room's area expanded by 4. The second pass clears that flag again on indoor room tiles that have
 * no outdoor neighbour. The third pass reveals every feature of each placed item whose position is
 * still explored. The passes must run in this order, because each one reads the flags the previous
 * one wrote.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class RevealBuildingsMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -5602069506246988891L;

	public RevealBuildingsMapEvent() {
		super("reveal_buildings");
	}
	
    @Override
    public MapgenEvent create(Params params) {
    	RevealBuildingsMapEvent mapgenEvent = new RevealBuildingsMapEvent();
    	return mapgenEvent;
    }

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		ArrayList<MapRoom> rooms = context.rooms;
		for (MapRoom room : rooms) {
			// The expanded area can reach past the map edge, which is why each tile is
			// bounds-checked.
			MapArea roomArea = room.mapArea().expand(4);
			for (int x = roomArea.x1(); x < roomArea.x2(); ++x) {
				for (int y = roomArea.y1(); y < roomArea.y2(); ++y) {
					if (context.isInBounds(x, y)) {
						context.isExplored[x][y] = true;
					}
				}
			}
		}
		
		for (MapRoom room : rooms) {
			MapArea roomArea = room.mapArea();
			for (int x = roomArea.x1(); x < roomArea.x2(); ++x) {
				for (int y = roomArea.y1(); y < roomArea.y2(); ++y) {
					// This pass covers only the unexpanded room area, so indoor tiles that border
					// outside stay revealed.
					if (context.isIndoors[x][y]) {
						boolean isAdjacentToOutside = isAdjacentToOutside(context, x, y);
						if (!isAdjacentToOutside) {
							context.isExplored[x][y] = false;
						}
					}
				}
			}
		}
		
		for (PlacedItem placedItem : context.placedFeatures) {
			MapPosition position = placedItem.position;
			
			// Only the item's anchor position is tested, not every tile the item covers.
			if (!context.isExplored[position.x][position.y]) {
				continue;
			}
			
			ArrayList<PlaceableFeature> features = placedItem.getFeatures();
			for (PlaceableFeature feature : features) {
				feature.isRevealed = true;
			}
		}
	}

	private boolean isAdjacentToOutside(MapGenContext context, int x, int y) {
		// Checks the tile itself and its 8 neighbours. Out-of-bounds neighbours do not count as
		// outside, so the map edge alone never keeps a tile revealed.
		for (int dx = -1; dx <= 1; ++dx) {
			for (int dy = -1; dy <= 1; ++dy) {
				if (context.isInBounds(x+dx, y+dy)) {
					if (!context.isIndoors[x+dx][y+dy]) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
