/*
 * Integer tile coordinate with public, mutable x and y. It can be built from ints, doubles,
 * vectors or path steps, and doubles are floored to the tile that contains them. Distance helpers
 * give Euclidean, squared and Chebyshev measures, and the size-aware variants aim at the center of
 * a multi-tile footprint. Direction helpers turn an angle from Utils into a Direction or
 * Direction8 by fixed degree bins, or compare raw coordinates. move changes this instance, while
 * shift, half and copy return new ones, and equals, hashCode and compareTo let positions serve as
 * keys and sorted elements.
 */
package dalrovel.map;

import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.Logger;
import dalrovel.Utils;
import dalrovel.pathfinding.Path;
import dalrovel.physics.Vector2D;

import java.io.Serializable;

/**
 * A class representing an x,y position in a map.
 *
 */
public class MapPosition implements Serializable, IHasPosition, Comparable<MapPosition> {
	
	private static final long serialVersionUID = 3620926355668446124L;

	public int x;
	public int y;
	
	public MapPosition() {}
	
	public MapPosition(double x, double y) {		
		// Floor rather than a cast puts negative coordinates in the containing tile: -0.5 becomes
		// -1, whereas (int) would give 0.
		this.x = (int) Math.floor(x);
		this.y = (int) Math.floor(y);		
	}
	
	public MapPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public MapPosition(MapPosition copyFrom) {
		this.x = copyFrom.x;
		this.y = copyFrom.y;
	}
	
	public MapPosition(Vector2D position) {
		this.x = (int) Math.floor(position.x);
		this.y = (int) Math.floor(position.y);
	}
	
	public MapPosition(Path.Step step) {
		this.x = step.getX();
		this.y = step.getY();
	}
	
	public double distanceTo(int x, int y) {
		return Math.sqrt(Math.pow(this.x - x, 2) + Math.pow(this.y - y, 2));
	}

	public double distanceTo(double x, double y) {
		return Math.sqrt(Math.pow(this.x - x, 2) + Math.pow(this.y - y, 2));
	}
	
	public double distanceTo(MapPosition anotherPosition) {
		return Math.sqrt(Math.pow(x - anotherPosition.x, 2) + Math.pow(y - anotherPosition.y, 2));
	}
	
	public double distanceToSq(MapPosition anotherPosition) {
		return Math.pow(x - anotherPosition.x, 2) + Math.pow(y - anotherPosition.y, 2);
	}
	
	public double sizeAwareDistanceTo(MapPosition otherPosition, MapSize otherSize) {
		// Aims at the center of the other footprint: at x 10 with width 3 the target x is 11, and
		// with width 2 it is 10.5.
		double x = otherPosition.x + (otherSize.width - 1) / 2.0;
		double y = otherPosition.y + (otherSize.height - 1) / 2.0;
		return distanceTo(x, y);
	}

	public double sizeAwareDistanceTo(Vector2D otherPosition, MapSize otherSize) {
		double x = otherPosition.x + (otherSize.width - 1) / 2.0;
		double y = otherPosition.y + (otherSize.height - 1) / 2.0;
		return distanceTo(x, y);
	}
	
	/**
	 * Moves this position one step in the given direction.
	 * @param direction
	 */
	public void move(Direction direction) {
		// Changes this instance in place, which also changes its hashCode; shift returns a new
		// position instead.
		x += direction.xOffset;
		y += direction.yOffset;		
	}
	
	/**
	 * Moves this position a number of steps in the given direction.
	 * @param direction
	 * @param steps
	 */
	public void move(Direction direction, int steps) {
		x += direction.xOffset * steps;
		y += direction.yOffset * steps;		
	}
	
	public MapPosition half() {
		// Math.round rounds halves upward, so x 3 gives 2 and x -3 gives -1.
		return new MapPosition(
			(int)Math.round((double)x / 2),
			(int)Math.round((double)y / 2)
		);
	}
	
	public MapPosition shift(int dx, int dy) {
		return new MapPosition(x + dx, y + dy);
	}
	
	public MapPosition shift(MapPosition other) {
		return shift(other.x, other.y);
	}
	
	public MapPosition shift(Direction direction) {
		return shift(direction.xOffset, direction.yOffset);		
	}
	
	public String toString() {		
		return "Pos(" + x + ", " + y + ")";
	}
	
	public boolean equals(Object obj) {
		// Because getClass is compared, a MapPositionDirection never equals a plain MapPosition on
		// the same tile, and two MapPositionDirections on one tile are equal whatever their
		// direction.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MapPosition other = (MapPosition) obj;
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		return true;
	}
	
	public int hashCode() {
	    int hash = 684459101;
	    // Integer.hashCode returns the value itself, so the result is the seed times 524287
	    // squared, plus x times 524287, plus y, with int overflow wrapping.
	    hash = 524287 * hash + Integer.hashCode(this.x);
	    hash = 524287 * hash + Integer.hashCode(this.y);
	    return hash;
	}
	
	public MapPosition copy() {
		return new MapPosition(x, y);
	}
	
	/**
	 * Angle (in degrees) of rotation in the direction of the 'to' position.
	 * @param to
	 * @return
	 */
	public double rotationAngleTo(MapPosition to) {
		return Utils.calcRotationAngleInDegrees(this, to);
	}
	
	public Direction directionTo(Vector2D to) {
		// Goes through the double constructor, so the target is floored to its tile before the
		// angle is taken.
		return directionTo(new MapPosition(to.x, to.y));
	}
	
	public Direction8 direction8To(Vector2D to) {
		return direction8To(new MapPosition(to.x, to.y));
	}
	
	public Direction8 direction8To(MapPosition to) {
		double angle = Utils.calcRotationAngleInDegrees(x, to.x, y, to.y);
				
		// Each 45 degree bin is centered on a compass point: angles within 22.5 of 0 or 360 give
		// South, those around 90 give East, around 180 North and around 270 West.
		if (angle < 22.5)
			return Direction8.South;
		else if (angle < 67.5)
			return Direction8.SouthEast;
		else if (angle < 112.5)
			return Direction8.East;
		else if (angle < 157.5)
			return Direction8.NorthEast;
		else if (angle < 202.5)
			return Direction8.North;
		else if (angle < 247.5)
			return Direction8.NorthWest;
		else if (angle < 292.5)
			return Direction8.West;
		else if (angle < 337.5)
			return Direction8.SouthWest;
		else
			return Direction8.South;		
	}
	
	/**
	 * Direction determined by comparing coordinates only, including
	 * diagonal directions. Returns North if both positions are equal.
	 * @param otherX
	 * @param otherY
	 * @return
	 */
	public Direction directionToSimple(int otherX, int otherY) {
		if (otherX < x) {
			if (otherY < y)
				return Direction.NorthWest;
			else if (otherY > y)
				return Direction.SouthWest;
			else
				return Direction.West;
		}
		else if (otherX > x) {
			if (otherY < y)
				return Direction.NorthEast;
			else if (otherY > y)
				return Direction.SouthEast;
			else
				return Direction.East;
		}
		else if (otherY <= y)
			return Direction.North;
		else if (otherY > y)
			return Direction.South;
		else
			throw new RuntimeException("Cannot determine direction");		
	}
	
	/**
	 * Direction including diagonal directions.
	 * @param other
	 * @return
	 */
	public Direction directionTo(MapPosition other) {
		double angle = Utils.calcRotationAngleInDegrees(x, other.x, y, other.y);		
		return Utils.angleInDegreesToDirection(angle);
	}

	public Direction directionTo(MapPosition other, MapSize otherSize) {
		// Aims at the center of a multi-tile target, as sizeAwareDistanceTo does; width 4 adds 1.5
		// to its x.
		double angle = Utils.calcRotationAngleInDegrees(
			x,
			other.x + (otherSize.width - 1) * 0.5,
			y,
			other.y + (otherSize.height - 1) * 0.5
		);		
		return Utils.angleInDegreesToDirection(angle);
	}
	
	public Direction getFourWayDirection(Vector2D target) {		
		double angle = Utils.calcRotationAngleInDegrees(x, target.x, y, target.y);
		
		// Bins are 90 degrees wide with the same orientation as direction8To. A NaN angle fails
		// every comparison, so it is logged and falls through to North.
		if (angle >= 45 && angle < 135)
			return Direction.East;
		else if (angle >= 135 && angle < 225)
			return Direction.North;
		else if (angle >= 225 && angle < 315)
			return Direction.West;
		else if (angle < 45 || angle >= 315)
			return Direction.South;
		else
			Logger.warning("Invalid angle of " + angle + " degrees.");	

		return Direction.North;
	}

	public Vector2D toVector() {
		return new Vector2D(x, y);
	}
	
	public int lineDistanceTo(int targetX, int targetY) {
		// Chebyshev distance, the count of king moves, so (0,0) to (3,-5) is 5.
		return Math.max(Math.abs(x - targetX), Math.abs(y - targetY));		
	}

	public int lineDistanceTo(MapPosition target) {
		return Math.max(Math.abs(x - target.x), Math.abs(y - target.y));		
	}

	public int lineDistanceTo(Vector2D target) {
		// The casts truncate toward zero, so a target x of -0.5 counts as 0 here, while the
		// Vector2D constructor floors it to -1.
		return Math.max(Math.abs(x - (int)target.x), Math.abs(y - (int)target.y));		
	}

	public MapPosition shift(Vector2D distance) {
		return shift((int)Math.floor(distance.x), (int)Math.floor(distance.y));
	}

	public boolean isEqualTo(int x, int y) {
		return this.x == x && this.y == y;
	}

	public boolean isEqualTo(MapPosition other) {
		// Unlike equals, this ignores the runtime class, so a MapPositionDirection on the same
		// tile matches.
		if (other == null)
			return false;
		
		return this.x == other.x && this.y == other.y;
	}

	public boolean isNextTo(int x, int y) {
		// True for the eight surrounding tiles and for this tile itself.
		if (Math.abs(this.x - x) > 1)
			return false;
		if (Math.abs(this.y - y) > 1)
			return false;

		return true;		
	}
	
	public boolean adjacentTo(int x, int y) {
		// Only the four orthogonal neighbours one step away count; diagonals and this tile return
		// false.
		if (y == this.y) {
			return Math.abs(this.x - x) == 1;
		} else if (x == this.x) {
			return Math.abs(this.y - y) == 1;
		} else {
			return false;
		}
	}
	
	public boolean orthogonalTo(int x, int y) {
		boolean sameX = this.x == x;
		boolean sameY = this.y == y;
		
		// Same row or same column at any distance, but not this tile itself.
		if (sameX && sameY)
			return false;
		if (!sameX && !sameY)
			return false;
		return true;
	}

	public MapArea createAreaExact(int width, int height) {
		// The origin is offset by the full width and height rather than by half of them as in
		// createArea.
		return new MapArea(x - width, y - height, width, height);
	}

	public MapArea createArea(int size) {
		int halfSize = Utils.half(size);
		return new MapArea(x - halfSize, y - halfSize, size, size);
	}
	
	/**
	 * Creates an area of the given dimension, centered as best as possible
	 * on this map position.
	 * @param width
	 * @param height
	 * @return
	 */
	public MapArea createArea(int width, int height) {
		return new MapArea(x - Utils.half(width), y - Utils.half(height), width, height);
	}

	@Override
	public MapPosition getPosition() {
		// Returns this instance itself, so a caller that mutates the result moves this position.
		return this;
	}

	@Override
	public int compareTo(MapPosition compare) {
		// Orders by x, then y, so (1,9) sorts before (2,0); the result is zero whenever
		// coordinates match, whatever the subclass.
		if (this.x == compare.x)
			return Integer.compare(this.y, compare.y);
		else
			return Integer.compare(this.x, compare.x);
	}

	public Vector2D vectorTo(MapPosition other) {
		// Points from this position to other: (2,3) to (5,1) gives (3,-2).
		int dx = other.x - x;
		int dy = other.y - y;		        
        Vector2D result = new Vector2D(dx, dy);
		return result;    
	}
}
