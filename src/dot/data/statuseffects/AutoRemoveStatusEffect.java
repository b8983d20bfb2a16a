/*
 * Abstract status effect whose subclasses decide for a given entity, through shouldRemove, whether
 * it should be removed; turnsInEffect starts at 1.
 */
package dot.data.statuseffects;

import dot.engine.component.Entity;

public abstract class AutoRemoveStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 5018366296277426100L;

	public int turnsInEffect = 1;

	public AutoRemoveStatusEffect() {
	}

	public abstract boolean shouldRemove(Entity entity);
}
