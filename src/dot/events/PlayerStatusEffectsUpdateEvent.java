package dot.events;

public class PlayerStatusEffectsUpdateEvent implements IAggregatableEvent {

	static public final PlayerStatusEffectsUpdateEvent theEvent =  new PlayerStatusEffectsUpdateEvent();

	public PlayerStatusEffectsUpdateEvent() {
	}

	// All instances are equal so repeated updates can be aggregated
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PlayerStatusEffectsUpdateEvent;
	}

	@Override
	public int hashCode() {
		// A constant hash matches equals, which treats every instance as equal. This keeps
		// hash-based aggregation consistent.
		return -1152505329;
	}
}
