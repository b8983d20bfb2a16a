/*
 * Assigns room decorators to hallways in two passes, keyed by names from Params. The grand hallway
 * decorator goes first, applied only to hallways flagged isGrandHallway. The general decorator is
 * then applied to hallways. Both passes skip any hallway whose decoratorKey is already set. A pass
 * is skipped entirely when its key resolves to null through RoomDecoratorBank.getSafe.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.RoomDecoratorBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;

import java.util.ArrayList;

public class DecorateHallwaysMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -2744447954672829511L;
	private String decoratorKey;
	private String grandHallwayDecoratorKey;

	public DecorateHallwaysMapEvent() {
		super("DecorateHallways");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		DecorateHallwaysMapEvent copy = new DecorateHallwaysMapEvent();
		copy.decoratorKey = params.getStr("decorator");
		// Either key may be absent. The null checks in _execute then skip the matching pass.
		copy.grandHallwayDecoratorKey = params.getStr("grandHallwayDecorator");
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		
		RoomDecorator grandHallwayDecorator = RoomDecoratorBank.instance.getSafe(grandHallwayDecoratorKey);
		if (grandHallwayDecorator != null) {
			ArrayList<MapRoom> hallways = map.hallways;
			for (MapRoom hallway: hallways) {
				// The check excludes non-grand hallways and hallways that already have a decorator
				// key.
				if (!hallway.isGrandHallway || hallway.decoratorKey != null) {
					continue;
				}
				hallway.setDecorator(grandHallwayDecorator);
			}
		}
		
		// This pass runs second so that grand hallways are handled by the pass above before the
		// general decorator is considered. Any hallway that still has a null decoratorKey receives
		// it.
		RoomDecorator decorator = RoomDecoratorBank.instance.getSafe(decoratorKey);
		if (decorator != null) {
			ArrayList<MapRoom> hallways = map.hallways;
			for (MapRoom hallway: hallways) {
				if (hallway.decoratorKey != null) {
					continue;
				}
				hallway.setDecorator(decorator);
			}
		}
	}

}
