/*
 * Mutable integer width and height, with helpers for halving, centering, counting border tiles and
 * clamping to bounds.
 */
package dalrovel.map;

import dalrovel.physics.Vector2D;

import java.io.Serializable;

/**
 * A class for representing map size.
 *
 */
public class MapSize implements Serializable {
	
	private static final long serialVersionUID = -7920136315529846029L;

	public int width;
	public int height;
	
	
	public MapSize(int width, int height) {		
		this.width = width;
		this.height = height;		
	}
	
	public MapSize(MapSize copyFrom) {
		this.width = copyFrom.width;
		this.height = copyFrom.height;
	}

	public MapSize(Vector2D size) {
		// The casts truncate toward zero instead of rounding, so 2.9 becomes 2.
		width = (int)size.x;
		height = (int)size.y;
	}
	
	public int getPerimeterLength() {
		// Counts the tiles on the outer ring, subtracting the four corners that the sides count
		// twice: 3x4 gives 6 + 8 - 4 = 10.
		return width * 2 + height * 2 - 4;
	}

	public MapSize half() {
		return new MapSize(
			(int)Math.round((double)width / 2),
			(int)Math.round((double)height / 2)
		);
	}
	
	public MapPosition center() {
		// Rounds halves upward, so a 5x4 size centers at (3,2).
		return new MapPosition(
			(int)Math.round((double)width / 2),
			(int)Math.round((double)height / 2)
		);
	}
	
	public void clampUp(int minWidth, int minHeight) {
		if (width < minWidth)
			width = minWidth;
		if (height < minHeight)
			height = minHeight;		
	}
	
	public void clampDown(int maxWidth, int maxHeight) {
		if (width > maxWidth)
			width = maxWidth;
		if (height > maxHeight)
			height = maxHeight;		
	}
		
	public void clamp(int minWidth, int minHeight, int maxWidth, int maxHeight) {
		// Raising runs before lowering, so when a minimum exceeds its maximum, the maximum wins.
		clampUp(minWidth, minHeight);
		clampDown(maxWidth, maxHeight);
	}
	
	public String toString() {
		return "Size(" + width + "x" + height + ")";
	}
}
