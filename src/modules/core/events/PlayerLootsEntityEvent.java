package modules.core.events;

import dot.engine.component.Entity;

public class PlayerLootsEntityEvent {
	
	/**
	 * The loot target.
	 */
	public final Entity entity;
	
	/**
	 * Whether the loot window was just opened.
	 */
	public boolean wasFirstOpen;
	
	public PlayerLootsEntityEvent(Entity entity, boolean wasFirstOpen) {
		this.entity = entity;
		this.wasFirstOpen = wasFirstOpen;
	}
	
}
