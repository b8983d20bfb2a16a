package dot.engine.component;

import dalrovel.physics.Vector2D;

import java.io.Serializable;

public class MouseHoverComponent implements Serializable {
	private static final long serialVersionUID = -2426259103306552724L;
	/**
	 * the size of the hover area in map tiles
	 */
	public double hoverWidth = 1;
	/**
	 * the size of the hover area in map tiles
	 */
	public double hoverHeight = 1;
	/**
	 * the offset from the entity's position
	 */
	public double hoverOffsetX = 0;
	/**
	 * the offset from the entity's position
	 */
	public double hoverOffsetY = 0;

	/**
	 * Bounds are inclusive on all four edges, so a tile exactly on x + hoverWidth still counts as
	 * inside. With position 2, offset 0 and width 1, tileX from 2 to 3 is accepted.
	 */
	public boolean contains(Vector2D position, double tileX, double tileY) {
		double x = position.x + hoverOffsetX;
		double y = position.y + hoverOffsetY;

		if (tileX < x) {
			return false;
		}
		if (tileY < y) {
			return false;
		}
		if (tileX > x + hoverWidth) {
			return false;
		}
		if (tileY > y + hoverHeight) {
			return false;
		}
		return true;
	}
}
