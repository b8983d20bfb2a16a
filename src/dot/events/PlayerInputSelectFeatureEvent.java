/*
 * Carries the feature entity that player input selected.
 */
package dot.events;

import dot.engine.component.Entity;

public class PlayerInputSelectFeatureEvent {
	public final Entity feature;

	public PlayerInputSelectFeatureEvent(Entity feature) {
		this.feature = feature;
	}

}
