/*
 * Mutable tile rectangle stored as a top-left position plus width and height, with optional
 * decorator key, outside flag, owning building id and room data. x2() and y2() give the far edges
 * as position plus size; the point, containment and axis tests use them, while the two rectangle
 * overlap tests work the same edges out inline. shrink, expand and copy return new rooms, but
 * expandMe, shrinkMe and expandToContainPoint change this one in place, so anyone holding the
 * instance sees those edits.
 */
package dot.mapgen3;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPerimeter;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.io.Serializable;

public class PlacedRoom implements Serializable, Spatial {

	private static final long serialVersionUID = 4443603128260403992L;

	public MapPosition position;
	public MapSize size;

	public String decoratorKey;
	public boolean isOutside;

	public int buildingOwnerEntityId;

	public Params roomData;

	public PlacedRoom() {
		position = new MapPosition();
		size = new MapSize(1, 1);
	}

	public PlacedRoom(int width, int height) {
		position = new MapPosition();
		size = new MapSize(width, height);
	}

	public PlacedRoom(int x, int y, int width, int height) {
		position = new MapPosition(x, y);
		size = new MapSize(width, height);
	}

	public PlacedRoom(double x, double y, int width, int height) {
		position = new MapPosition(x, y);
		size = new MapSize(width, height);
	}

	public boolean contains(MapPosition mapPosition) {
		return contains(mapPosition.x, mapPosition.y);
	}

	/**
	 * Both ends are inclusive and x2() is position plus width, so a room at x=0 with width 5
	 * accepts x=0 and x=5.
	 */
	public boolean contains(int ix, int iy) {
		if (ix < position.x || ix > x2()) {
			return false;
		}

		if (iy < position.y || iy > y2()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a new room grown by amount on every side; expandMe does the same in place.
	 */
	public PlacedRoom expand(int amount) {
		return shrink(-amount);
	}

	public void expandMe(int amount) {
		this.position.x -= amount;
		this.position.y -= amount;
		this.size.width += amount * 2;
		this.size.height += amount * 2;
	}
	/**
	 * With amount above half the width or height, the size drops to zero or below and nothing
	 * clamps it.
	 */
	public void shrinkMe(int amount) {
		this.position.x += amount;
		this.position.y += amount;
		this.size.width -= amount * 2;
		this.size.height -= amount * 2;
	}

	/**
	 * Example: shrink(2) on a 10x10 room at (0,0) gives a 6x6 room at (2,2).
	 */
	public PlacedRoom shrink(int amount) {
		return new PlacedRoom(position.x + amount, position.y + amount, size.width - amount * 2, size.height - amount * 2);
	}

	/**
	 * Shared edges count as inside; the area's x2/y2 may equal this room's.
	 */
	public boolean contains(MapArea area) {
		if (area.x1() < x1()) return false;
		if (area.y1() < y1()) return false;
		if (area.x2() > x2()) return false;
		if (area.y2() > y2()) return false;
		return true;
	}

	/**
	 * Snaps to a tile: width 4 gives offset round(1.5) = 2 and width 5 gives round(2.0) = 2, so
	 * even sizes lean to the higher tile. getCenter returns the unrounded midpoint.
	 */
	public MapPosition getCenterMapPosition() {
		MapPosition center = new MapPosition();
		center.x = position.x + (int) Math.round((size.width-1)/ 2.0);
		center.y = position.y + (int) Math.round((size.height-1)/ 2.0);
		return center;
	}

	public Vector2D getCenter() {
		Vector2D center = new Vector2D();
		center.x = position.x + (size.width / 2.0);
		center.y = position.y + (size.height / 2.0);
		return center;
	}

	public boolean intersects(MapPosition position) {
		if (position.x < x1()) return false;
		if (position.x > x2()) return false;
		if (position.y < y1()) return false;
		if (position.y > y2()) return false;
		return true;
	}

	/**
	 * Half-open overlap: a room spanning x 0 to 5 and an area starting at x 5 only share an edge
	 * and do not intersect.
	 */
	public boolean intersects(MapArea area) {
		if (position.x < area.position.x + area.size.width &&
				position.x + size.width > area.position.x &&
				position.y < area.position.y + area.size.height &&
				size.height + position.y > area.position.y) {
			return true;
		} else {
			return false;
		}
	}
	public boolean intersects(PlacedRoom area) {
		if (position.x >= area.position.x + area.size.width) {return false;		}
		if (position.x + size.width <= area.position.x) {return false;		}
		if (position.y >= area.position.y + area.size.height) {return false;	}
		if (position.y + size.height <= area.position.y) {return false;		}
		return true;
	}

	/**
	 * Example: factor 3 on a 4x5 room at (2,1) gives a 12x15 area at (6,3).
	 */
	public MapArea scale(int factor) {
		MapArea area = new MapArea();
		area.position = new MapPosition(this.position.x * factor, this.position.y * factor);
		area.size = new MapSize(this.size.width * factor, this.size.height * factor);
		return area;
	}

	public double x1() { return position.x; }
	public double x2() { return position.x + size.width; }
	public double y1() { return position.y; }
	public double y2() { return position.y + size.height; }

	/**
	 * Tests two cross-shaped bands rather than one grown rectangle, so an area touching only
	 * diagonally at a corner is not counted. For a 10x10 room at (0,0) with buffer 1, the bands
	 * cover x -1 to 11 by y 1 to 9, and x 1 to 9 by y -1 to 11.
	 */
	public boolean isTouching(MapArea otherArea, int buffer) {
		
		// Check the horizontal zone that spans the room
		PlacedRoom clone_x = this.copy();
		
		clone_x.position.x -= buffer;
		clone_x.size.width += buffer * 2;
		clone_x.position.y++;
		clone_x.size.height -= 2;
		if (clone_x.intersects(otherArea)) return true;
		
		// Check the vertical zone that spans the room
		PlacedRoom clone_y = this.copy();
		
		clone_y.position.y -= buffer;
		clone_y.size.height += buffer * 2;
		clone_y.position.x++;
		clone_y.size.width -= 2;
		if (clone_y.intersects(otherArea)) return true;
		
		return false;
	}	

	/**
	 * A fresh MapSize is built, so size edits on the copy, as in isTouching, leave this room
	 * alone. Decorator key, flags, owner id and room data are not carried over.
	 */
	public PlacedRoom copy() {
		PlacedRoom r = new PlacedRoom(this.size.width, this.size.height);
		r.position = this.position.copy();
		if (size != null) {
			r.size = new MapSize(this.size.width, this.size.height);
		}
		return r;
	}

	public boolean isCenterWestOf(PlacedRoom room) {
		if (getCenter().x >= room.getCenter().x) return false;
		return true;
	}

	public boolean isCenterNorthOf(PlacedRoom room) {
		if (getCenter().y >= room.getCenter().y) return false;
		return true;
	}
	public int area() {
		return this.size.width * this.size.height;
	}

	/**
	 * Far corners sit at position plus size. Every comparison is strict, so ties go to the later
	 * corner and a point equidistant from all four returns c4.
	 */
	public MapPosition getFurthestCorner(MapPosition point) {
		MapPosition c1 = new MapPosition(this.position.x, this.position.y);
		MapPosition c2 = new MapPosition(this.position.x, this.position.y + this.size.height);
		MapPosition c3 = new MapPosition(this.position.x +this.size.width, this.position.y );
		MapPosition c4 = new MapPosition(this.position.x +this.size.width, this.position.y +this.size.height);

		double d1 = c1.distanceToSq(point);
		double d2 = c2.distanceToSq(point);
		double d3 = c3.distanceToSq(point);
		double d4 = c4.distanceToSq(point);

		if (d1 > d2 && d1 > d3 && d1 > d4) {
			return c1;
		} else if (d2 > d3 && d2 > d4) {
			return c2;
		} else if (d3 > d4) {
			return c3;
		} else {
			return c4;
		}
	}

	/**
	 * Example: a room at x=5 with width 3 and a point at x=2 give difference 3, so width becomes 6
	 * and x becomes 2. A point past x2() only adds to the width.
	 */
	public void expandToContainPoint(MapPosition point) {
		if (contains(point)) return;

		// X
		if (point.x < position.x) {
			int difference = position.x - point.x;
			this.size.width += difference;
			position.x -= difference;
		} else if (point.x > x2()){
			// x2
			double difference = point.x - x2();
			this.size.width += difference;
		}

		// Y
		if (point.y < position.y) {
			int difference = position.y - point.y;
			this.size.height += difference;
			position.y -= difference;
		} else if (point.y > y2()){
			// y2
			double difference = point.y - y2();
			this.size.height += difference;
		}
	}

	public MapArea mapArea() {
		return new MapArea(position.x, position.y, size.width, size.height);
	}

	/**
	 * Needs one of room2's edges strictly inside this span, so this 0 to 10 against room2 -2 to 12
	 * returns false.
	 */
	public boolean intersectsOnXAxis(PlacedRoom room2) {
		if (room2.x1() > this.x1() && room2.x1() < this.x2()) return true;
		if (room2.x2() > this.x1() && room2.x2() < this.x2()) return true;

		return false;
	}

	public boolean intersectsOnYAxis(PlacedRoom room2) {
		if (room2.y1() > this.y1() && room2.y1() < this.y2()) return true;
		if (room2.y2() > this.y1() && room2.y2() < this.y2()) return true;

		return false;
	}

	public int getX() { return this.position.x; }
	public int getY() { return this.position.y; }
	public int getWidth() { return this.size.width; }
	public MapPerimeter getPerimeter() {return new MapArea(new MapPosition(position), size).getPerimeter(); }

	public int getHeight() { return this.size.height; }
	@Override
	public MapPosition getMapPosition() { return position; }
	@Override
	public MapSize getMapSize() { return size; }

	public void ensureRoomData() {
		if (roomData == null) {
			roomData = new Params();
		}
	}
	/**
	 * With roomData null this throws NullPointerException, so call ensureRoomData first.
	 */
	public void clearRoomDataIfEmpty() {
		if (roomData.isEmpty()) {
			roomData = null;
		}
	}
}
