/*
 * Carries the map tile that player input picked as an ability target.
 */
package dot.events;

import dalrovel.map.MapPosition;

public class PlayerInputSelectAbilityTargetEvent {
	public final MapPosition selectedTile;

	public PlayerInputSelectAbilityTargetEvent(MapPosition selectedTile) {
		this.selectedTile = selectedTile;
	}
}
