/*
 * Registers a map event named ratsewers whose create reads integer params min and max into a new
 * instance; its execute step leaves the map context untouched.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;

public class RatSewers_MapEvent extends MapgenEvent {

	private static final long serialVersionUID = -8038300545613285369L;

	private int min;
	private int max;

	public RatSewers_MapEvent() {
		super("ratsewers");
	}

	@Override
	public MapgenEvent create(Params params) {
		// create returns a fresh configured copy rather than changing this instance, as the other
		// events here do.
		RatSewers_MapEvent copy = new RatSewers_MapEvent();
		copy.min = params.getInt("min");
		copy.max = params.getInt("max");
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext mapGenContext) {
	}
}
