/*
 * Immutable event pairing a chosen map position with the selection targets. The fields are private
 * and have no getters.
 */
package dot.interaction.abilities;

import dot.gui.tileselection.SelectionTargets;

import dalrovel.map.MapPosition;

public class AbilityTargetSelectedEvent {
	
	@SuppressWarnings("unused")
	private final MapPosition position;

	@SuppressWarnings("unused")
	private final SelectionTargets targets;

	public AbilityTargetSelectedEvent(MapPosition position, SelectionTargets targets) {
		this.position = position;
		this.targets = targets;
	}

}
