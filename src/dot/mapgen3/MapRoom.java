/*
 * A rectangular room used while a map is generated: a double-valued top-left position and an
 * integer size, plus its links to other rooms, the monsters, items and shops placed in it, and its
 * decorator. Geometry helpers follow two conventions: contains, intersects(MapPosition) and
 * expandToContainPoint count the far edge x1 + width as inside, while the intersects(MapArea) and
 * intersects(MapRoom) overlap tests are half-open, so rooms that only share an edge don't overlap.
 * Links are kept twice: connectedRooms, filled through safeAddConnectedRoom and serialized, and
 * connectedNodes, exposed through GraphNode. After deserialization the transient fields are null
 * and only decoratorKey names the decorator; tReset rebuilds the lists. getPlacedRoom turns the
 * room into a PlacedRoom snapshot.
 */
package dot.mapgen3;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.roomgrowth.DesiredRoomSize;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.graph.GraphNode;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPerimeter;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;

public class MapRoom implements GraphNode, Serializable, Spatial {
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so only decoratorKey survives serialization; both setters keep the key in step
	 * with this field.
	 */
	private transient RoomDecorator decorator;
	public String decoratorKey;
	/**
	 * Not transient, so serializing one room also writes every room reachable through these lists.
	 */
	public ArrayList<MapRoom> connectedRooms;
	public transient ArrayList<GraphNode> connectedNodes;
	/**
	 * Left null by every constructor and by tReset.
	 */
	public transient ArrayList<MapRoomGroup> connectedGroups;
	public int flag = 0;

	/** Placements added to this room during generation. */
	public transient ArrayList<PlacedItem> features;
	public transient ArrayList<PlacedMonster> monsters;
	public transient ArrayList<PlacedShop> placedShops;

	public transient Object reference;

	public transient MapRoomGroup cacheGroup;
	public int priority;
	public boolean encounterPlaced;
	public transient MapPosition doorPosition;

	public DesiredRoomSize desiredRoomSize;

	public boolean connectsToGrandHallway = false;
	public boolean isGrandHallway = false;
	public boolean isOutside = false;

	public MapRoom() {
		position = new Vector2D();
		size = new MapSize(1, 1);
		connectedRooms = new ArrayList<MapRoom>();
		features = new ArrayList<PlacedItem>();
		monsters = new ArrayList<PlacedMonster>();
		placedShops = new ArrayList<PlacedShop>();
		connectedNodes = new ArrayList<GraphNode>();
		this.encounterPlaced = false;
		decoratorParams = new Params();
	}
	
	/**
	 * Puts in new empty connection and placement lists and new empty decorator params; the
	 * transient lists are null after deserialization because this class's constructors don't run
	 * then. Existing room connections are dropped. Position, size, decorator, flags and
	 * connectedGroups are left unchanged.
	 */
	public void tReset() {
		this.connectedRooms = new ArrayList<MapRoom>();
		this.features = new ArrayList<PlacedItem>();
		this.monsters = new ArrayList<PlacedMonster>();
		this.placedShops = new ArrayList<PlacedShop>();
		this.connectedNodes = new ArrayList<GraphNode>();
		this.encounterPlaced = false;
		this.decoratorParams = new Params();
	}
	public MapRoom(int width, int height) {
		position = new Vector2D();
		size = new MapSize(width, height);
		connectedRooms = new ArrayList<MapRoom>();
		features = new ArrayList<PlacedItem>();
		monsters = new ArrayList<PlacedMonster>();
		placedShops = new ArrayList<PlacedShop>();
		connectedNodes = new ArrayList<GraphNode>();
		this.encounterPlaced = false;
		decoratorParams = new Params();
	}
    public MapRoom(int x, int y, int width, int height) {
        position = new Vector2D(x,y);
        size = new MapSize(width, height);
		connectedRooms = new ArrayList<MapRoom>();
		features = new ArrayList<PlacedItem>();
		monsters = new ArrayList<PlacedMonster>();
		placedShops = new ArrayList<PlacedShop>();
		connectedNodes = new ArrayList<GraphNode>();
		this.encounterPlaced = false;
		decoratorParams = new Params();
    }

    public MapRoom(double x, double y, int width, int height) {
        position = new Vector2D(x,y);
        size = new MapSize(width, height);
		connectedRooms = new ArrayList<MapRoom>();
		features = new ArrayList<PlacedItem>();
		monsters = new ArrayList<PlacedMonster>();
		placedShops = new ArrayList<PlacedShop>();
		connectedNodes = new ArrayList<GraphNode>();
		this.encounterPlaced = false;
		decoratorParams = new Params();
    }

    public boolean contains(MapPosition position) {
        return contains(position.x, position.y);
    }

    /**
     * Both ends are inclusive: a room at x=5 with width 3 has x2() = 8 and accepts 5 through 8,
     * which is one column more than its width.
     */
    public boolean contains(int ix, int iy) {
        if (ix < this.position.x || ix > x2()) return false;
        if (iy < this.position.y || iy > y2()) return false;
        return true;
    }

    /**
     * Returns a new room; expandMe changes this one in place.
     */
    public MapRoom expand(int amount) {
        return shrink(-amount);
    }

    /**
     * Each side moves out by amount, so width and height each grow by 2 × amount.
     */
    public void expandMe(int amount) {
    	this.position.x -= amount;
    	this.position.y -= amount;
    	this.size.width += amount * 2;
    	this.size.height += amount * 2;
    }

    /**
     * Nothing stops width or height from reaching zero or going negative when amount_ is more than
     * half the size.
     */
    public void shrinkMe(int amount_) {
    	this.position.x += amount_;
    	this.position.y += amount_;
    	this.size.width -= amount_ * 2;
    	this.size.height -= amount_ * 2;
    }

    /**
     * A room at (2,3) sized 5x4 with shrink(1) gives a new room at (3,4) sized 3x2. A negative
     * amount grows it, which is how expand works.
     */
    public MapRoom shrink(int amount_) {
		return new MapRoom(this.position.x + amount_, this.position.y + amount_, this.size.width - (amount_ * 2), this.size.height - (amount_ *2));
	}

	/**
	 * Inclusive on every edge, so an area whose x2 equals this room's x2 still counts as
	 * contained.
	 */
	public boolean contains(MapArea area) {
    	if (area.x1() < x1()) return false;
    	if (area.y1() < y1()) return false;
    	if (area.x2() > x2()) return false;
    	if (area.y2() > y2()) return false;
    	return true;
    }

	/**
	 * Rounds half of (size − 1) up: a width of 4 gives x + 2 (1.5 rounded), and a width of 5 also
	 * gives x + 2.
	 */
	public MapPosition getCenterMapPosition() {
		MapPosition center = new MapPosition();
		center.x = getX() + (int)Math.round((double)(size.width - 1)/2.0);
		center.y = getY() + (int)Math.round((double)(size.height - 1)/2.0);
		return center;
	}

	public Vector2D position;
	@Override
	public double x1() { return position.x; }
	/**
	 * Position plus width, so a 3-wide room at x=5 gives 8. The inclusive contains checks accept
	 * this value, but the half-open overlap tests do not.
	 */
	@Override
	public double x2() { return position.x + size.width; }
	@Override
	public double y1() { return position.y; }
	@Override
	public double y2() { return position.y + size.height; }
    /**
     * Same inclusive bounds as contains(int, int), but compared against the unfloored double
     * edges.
     */
    public boolean intersects(MapPosition position) {
        if (position.x < x1()) return false;
        if (position.x > x2()) return false;
        if (position.y < y1()) return false;
        if (position.y > y2()) return false;
        return true;
    }
    
    public MapSize size;
    /**
     * Exact geometric center: a 5-wide room at x=2 gives 4.5, whereas getCenterMapPosition gives
     * 4.
     */
    public Vector2D getCenter() {
    	Vector2D center = new Vector2D();
    	center.x = position.x + (double)size.width / 2d;
    	center.y = position.y + (double)size.height / 2d;
    	return center;
    }

    /**
     * Strict comparisons make this half-open: an area starting exactly at position.x + width does
     * not intersect.
     */
    public boolean intersects(MapArea area) {
        if (this.position.x < area.position.x + area.size.width && this.position.x + size.width > area.position.x
             && this.position.y < area.position.y + area.size.height && size.height + this.position.y > area.position.y)
            return true;
        return false;
    }

    /**
     * Works on floored positions with the same half-open test and returns early on the first
     * separating side. For example, a room at x=0 with width 3 and another at x=3 do not
     * intersect.
     */
    public boolean intersects(MapRoom area) {
    	int x = getX();
    	int areaX = area.getX();
    	if (x >= (areaX + area.size.width))
    		return false;
    	if ((x + size.width) <= areaX)
    		return false;

    	int y = getY();
    	int areaY = area.getY();
        if (y >= (areaY + area.size.height))
        	return false;
        if ((y + size.height) <= areaY)
        	return false;
        return true;
    }

	/**
	 * Multiplies both position and size by factor; a room at (2,3) sized 4x5 scaled by 2 becomes
	 * (4,6) sized 8x10.
	 */
	public MapArea scale(int factor) {
		MapArea area = new MapArea();
		area.position = new MapPosition(position.x * factor, position.y * factor);
		area.size = new MapSize(size.width * factor, size.height * factor);
		return area;
	}

	/**
	 * Tests two copies, each widened by buffer along one axis and trimmed by one cell at both ends
	 * of the other axis. For a room at (0,0) sized 5x5 with buffer 1, the first copy spans x −1 to
	 * 6 and y 1 to 4. Because of the trim, an area near only a corner does not count.
	 */
	public boolean isTouching(MapArea area, int buffer) {
		MapRoom clone_x = copy();
		clone_x.position.x -= buffer;
		clone_x.size.width += buffer * 2;
		// Don't consider touching for corridors
		clone_x.position.y += 1;
		clone_x.size.height -= 2;

		if (clone_x.intersects(area))
			return true;

		MapRoom clone_y = copy();
		clone_y.position.y -= buffer;
		clone_y.size.height += buffer * 2;
		// Don't consider touching for corridors
		clone_y.position.x += 1;
		clone_y.size.width -= 2;
		if (clone_y.intersects(area))
			return true;
		return false;
	}

	/**
	 * Copies only position and size; connections, decorator, placements and flags are not carried
	 * over.
	 */
	public MapRoom copy() {
		MapRoom r = new MapRoom(size.width, size.height);
		r.position = position.clone();
		if (size != null)
			r.size = new MapSize(size.width, size.height);
		return r;
	}

	/**
	 * Strictly less-than, so two rooms with equal center x are each not west of the other;
	 * isCenterNorthOf does the same on y.
	 */
	public boolean isCenterWestOf(MapRoom room) {
		if (getCenter().x >= room.getCenter().x)
			return false;
		return true;
	}

	public boolean isCenterNorthOf(MapRoom room) {
		if (getCenter().y >= room.getCenter().y)
			return false;
		return true;
	}

	public int spreadBuffer = 2;

	public int area() {
		return size.width * size.height;
	}

	/**
	 * Corners use the x1 + width and y1 + height edges. Strict comparisons push ties toward later
	 * corners: when all four distances are equal, c4 is returned.
	 */
	public MapPosition getFurthestCorner(MapPosition position) {
		MapPosition c1 = new MapPosition(this.position.x, this.position.y);
		MapPosition c2 = new MapPosition(this.position.x, this.position.y + size.height);
		MapPosition c3 = new MapPosition(this.position.x + size.width, this.position.y);
		MapPosition c4 = new MapPosition(this.position.x + size.width, this.position.y + size.height);

		double d1 = c1.distanceToSq(position);
		double d2 = c2.distanceToSq(position);
		double d3 = c3.distanceToSq(position);
		double d4 = c4.distanceToSq(position);
		if (d1 > d2 && d1 > d3 && d1 > d4)
			return c1;
		if (d2 > d3 && d2 > d4)
			return c2;
		if (d3 > d4)
			return c3;
		return c4;
	}

	/**
	 * A room at (5,5) sized 3x3 and a point (10,4) give width 5 (x2 becomes 10) and y 4 with
	 * height 4. The point then sits on the inclusive far edge. The double difference is truncated
	 * when added to the int size.
	 */
	public void expandToContainPoint(MapPosition point) {
		if (contains(point))
			return;
		if (point.x < position.x) {
			double difference = position.x - point.x;
			size.width += difference;
			position.x -= difference;
		} else if (point.x > x2()) {
			double difference = point.x - x2();
			size.width += difference;
		}
		if (point.y < position.y) {
			double difference = position.y - point.y;
			size.height += difference;
			position.y -= difference;
		} else if (point.y > y2()) {
			double difference = point.y - y2();
			size.height += difference;
		}
    }

	public MapArea mapArea() {
		return new MapArea(position.x, position.y, size.width, size.height);
	}

	/**
	 * Returns the live list, so callers that change it change this room's graph links.
	 */
	@Override
	public ArrayList<GraphNode> getChildren() {
		return connectedNodes;
	}

	@Override
	public void addChild(GraphNode node) {
		connectedNodes.add(node);
	}
	
	/**
	 * Removes only the first equal entry.
	 */
	@Override
	public void removedChild(GraphNode node) {
		connectedNodes.remove(node);
	}


	/**
	 * Graph position is the double center, not the top-left corner.
	 */
	@Override
	public Vector2D getPosition() {
		return getCenter();
	}

	/**
	 * True only when one of room2's x edges lies strictly inside this room's x range. Identical
	 * ranges [0,10] and [0,10] give false. If room2 spans [−5,15] around [0,10] the result is
	 * false, yet the reverse call gives true.
	 */
	public boolean intersectsOnXAxis(MapRoom room2) {
		if (room2.x1() > x1() && room2.x1() < x2()) {
			return true;
		}
		if (room2.x2() > x1() && room2.x2() < x2()) {
			return true;
		}
		return false;
	}

	public boolean intersectsOnYAxis(MapRoom room2) {
		if (room2.y1() > y1() && room2.y1() < y2()) {
			return true;
		}
		if (room2.y2() > y1() && room2.y2() < y2()) {
			return true;
		}
		return false;
	}

	/**
	 * Expects the door one cell outside an edge (y1 − 1, y2, x1 − 1 or x2) and tests north, south,
	 * west, then east. A diagonal corner cell therefore reports the vertical side. Exact equality
	 * means a fractional position matches no side, which gives null.
	 */
	public Direction getDoorDirection() {
		if (doorPosition == null) {
			return null;
		}
		if (doorPosition.y == y1() - 1) {
			return Direction.North;
		}
		if (doorPosition.y == y2()) {
			return Direction.South;
		}
		if (doorPosition.x == x1() - 1) {
			return Direction.West;
		}
		if (doorPosition.x == x2()) {
			return Direction.East;
		}
		return null;
	}

	/**
	 * With no decorator, doors are preferred; otherwise it is the inverse of the decorator's
	 * avoidDoors.
	 */
	public boolean prefersDoors() {
		if (getDecorator() == null)
			return true;
		return !getDecorator().avoidDoors;
	}
	public RoomDecorator getDecorator() {
		return this.decorator;
	}
	
	/**
	 * Starts as empty Params in each constructor; only setDecoratorWithParams replaces it.
	 */
	public Params decoratorParams;
	/**
	 * Logs to stdout when a decorator key was already set. Params are replaced only when the
	 * reference carries some, so earlier params stay otherwise. The reference itself must be
	 * non-null.
	 */
	public void setDecoratorWithParams(RoomDecoratorReference decoratorReference) {
		if (this.decoratorKey != null) {
			System.out.println("Swapped " + this.decoratorKey + " with " + (decoratorReference.roomDecorator != null ? decoratorReference.roomDecorator.key : null));
		}
		this.decorator = decoratorReference.roomDecorator;
		this.decoratorKey = null;
		if (this.decorator != null)
			this.decoratorKey = decoratorReference.roomDecorator.key;
		if (decoratorReference.params != null) {
			this.decoratorParams = decoratorReference.params;
		}
	}
	
	/**
	 * Same as setDecoratorWithParams, except that decoratorParams is left untouched.
	 */
	public void setDecorator(RoomDecorator decorator) {
		if (this.decoratorKey != null) {
			System.out.println("Swapped " + this.decoratorKey + " with " + (decorator != null ? decorator.key : null));
		}
		this.decorator = decorator;
		this.decoratorKey = null;
		if (this.decorator != null)
			this.decoratorKey = decorator.key;
	}

	/**
	 * Floors, so −0.5 becomes −1 rather than 0.
	 */
	public int getX() {
		return (int)Math.floor(this.position.x);
	}
	
	public int getY() {
		return (int)Math.floor(this.position.y);
	}
	
	public int getWidth() {
		return this.size.width;
	}
	
	public MapPerimeter getPerimeter() {
		MapArea area = new MapArea(new MapPosition(position), size);
		return area.getPerimeter();
	}
	
	public int getHeight() {
		return this.size.height;
	}
	
	/**
	 * Makes amount draws; each draw that yields no position adds nothing, so fewer than amount
	 * monsters can be placed.
	 */
	public void addMonster(String monsterKey, ArrayList<MapPosition> positions, MapArea wanderArea, int amount) {
		for (int x=0;x<amount;x++) {
			addMonster(monsterKey, wanderArea, positions);
		}
	}
	
	/**
	 * Takes a random entry through Utils.randomItemAndRemove and stops quietly on null. The
	 * placement is marked isPositionAbsolute and keeps wanderArea.
	 */
	public void addMonster(String monsterKey, MapArea wanderArea, ArrayList<MapPosition> positions) {
		MapPosition position = Utils.randomItemAndRemove(positions);
		if (position == null)
			return;
		
		Monster type = MonsterBank.instance.get(monsterKey);
		PlacedMonster placement = new PlacedMonster(type, this, wanderArea, position, true);
		this.monsters.add(placement);
	}
	
	public void addMonster(String monsterKey, MapPosition position) {
		if (position == null)
			return;
		
		Monster type = MonsterBank.instance.get(monsterKey);
		PlacedMonster placement = new PlacedMonster(type, this, position, true);
		this.monsters.add(placement);
	}
	

	public MapRoom hallwayReference = null;
	/**
	 * Fills decoratorKey from the decorator when it is missing, so calling this changes the room.
	 * The building owner id is set only for decorators that implement HasBuildingOwner.
	 */
	public PlacedRoom getPlacedRoom() {
		PlacedRoom placedRoom = new PlacedRoom();
		placedRoom.position = new MapPosition(this.position);
		placedRoom.size = new MapSize(size.width, size.height);
		if (decoratorKey == null && decorator != null)
			decoratorKey = decorator.key;
		placedRoom.decoratorKey = decoratorKey;
		placedRoom.isOutside = this.isOutside;
		if (decorator != null && decorator instanceof HasBuildingOwner) {
			HasBuildingOwner buildingDecorator = (HasBuildingOwner)(decorator);
			placedRoom.buildingOwnerEntityId = buildingDecorator.getBuildingOwnerEntityId();
		}
		return placedRoom;
	}

	@Override
	public MapPosition getMapPosition() {
		return new MapPosition(this.position);
	}
	
	/**
	 * Returns the room's own size object, so changing it resizes the room.
	 */
	@Override
	public MapSize getMapSize() {
		return size;
	}

	/**
	 * Links in one direction only. The grand-hallway flag is set before the duplicate check, so it
	 * is set even when other is already linked. The duplicate check uses equals, which this class
	 * does not override, so matching is by identity.
	 */
	public void safeAddConnectedRoom(MapRoom other) {
		if (other.isGrandHallway) {
			connectsToGrandHallway = true;
		}
		if (this.connectedRooms.contains(other))
			return;
		this.connectedRooms.add(other);
	}

	/**
	 * Produces "[Dec(key) position size]", leaving out the Dec part when there is no decorator.
	 */
	@Override
	public String toString() {
		MapPosition pos = this.getMapPosition();
		String str = "[";
		if (decorator != null) {
			str += "Dec(" + decorator.key + ") ";
		}
		str += pos.toString() + " " + size.toString();
		str += "]";
		return str;
	}
}
