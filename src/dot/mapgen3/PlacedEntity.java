/*
 * Pairs an engine Entity with the grid position where it is placed.
 */
package dot.mapgen3;

import dot.engine.component.Entity;

import dalrovel.map.MapPosition;

public class PlacedEntity {
	public MapPosition position;
	public Entity entity;
	public PlacedEntity(Entity entity, int x, int y) {
		this.entity = entity;
		this.position = new MapPosition(x,y);
	}
}
