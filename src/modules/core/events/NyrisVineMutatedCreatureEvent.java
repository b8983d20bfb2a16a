/*
 * Event carrying one entity, declared not null, for subscribers to react to.
 */
package modules.core.events;

import dot.engine.component.Entity;

import dalrovel.annotations.NotNull;

public class NyrisVineMutatedCreatureEvent {

	@NotNull public final Entity entity;
	
	public NyrisVineMutatedCreatureEvent(@NotNull Entity entity) {
		this.entity = entity;
	}
	
}
