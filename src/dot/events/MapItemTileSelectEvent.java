/*
 * Carries the entities on a selected map tile and the mouse coordinates. The constructor's items
 * list is stored as entities, by reference.
 */
package dot.events;

import dot.engine.component.Entity;

import java.util.ArrayList;

public class MapItemTileSelectEvent {

	public MapItemTileSelectEvent(ArrayList<Entity> items, int x, int y) {
		this.entities = items;
		this.mouseX = x;
		this.mouseY = y;
	}

	public ArrayList<Entity> entities;

	public int mouseX;
	public int mouseY;
}
