/*
 * Axis-aligned tile rectangle stored as a top-left position plus a size, with the exclusive right
 * and bottom edges x2() and y2() derived from them. Most queries compare coordinates against
 * x1..x2 and y1..y2, but some tests are half-open and others closed, so check which one a caller
 * needs. Transforms like scale, shrink, expand, intersection and expandToContain build new areas,
 * while shift, shrinkWidth, shrinkHeight and clamp change this one in place. Perimeter methods
 * fill a MapPerimeter's positions and corners and then call its calculateEdges so its bounds match
 * the corners.
 */
package dalrovel.map;

import dot.mapgen3.MapRoom;

import dalrovel.Utils;
import dalrovel.physics.Vector2D;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class MapArea implements Serializable
{
	private static final long serialVersionUID = -8159068933574408345L;
	public MapPosition position;
	public MapSize size;
	public MapArea()
	{
		position = new MapPosition(0,0);
		size = new MapSize(0,0);
	}
	public MapArea(int x,int y,int width,int height)
	{
		position = new MapPosition(x,y);
		size = new MapSize(width,height);
	}
	/**
	 * Both positions are inclusive corners in any order, so the size is span plus one: (5,2) and
	 * (3,6) give position (3,2), size 3x5.
	 */
	public MapArea(MapPosition position1,MapPosition position2)
	{
		int low_x = position1.x < position2.x ? position1.x : position2.x;
		int big_x = position1.x > position2.x ? position1.x : position2.x;
		int low_y = position1.y < position2.y ? position1.y : position2.y;
		int big_y = position1.y > position2.y ? position1.y : position2.y;
		position = new MapPosition(low_x,low_y);
		size = new MapSize(big_x-low_x+1,big_y-low_y+1);
	}
	public MapArea(double x,double y,int width,int height)
	{
		position = new MapPosition(x,y);
		size = new MapSize(width,height);
	}

	public MapArea(MapPosition position,MapSize size)
	{
		this.position = new MapPosition(position);
		this.size = new MapSize(size);
	}
	public MapArea(VectorMapArea vectorRoom)
	{
		position = new MapPosition(vectorRoom.position.x,vectorRoom.position.y);
		size = new MapSize(vectorRoom.size);
	}
	/** width and height are their sizes*/
	public MapArea(MapPosition position,int width,int height)
	{
		this.position = new MapPosition(position);
		size = new MapSize(width,height);
	}
	public MapArea copy()
	{
		return new MapArea(position, size);
	}
	public boolean contains(MapPosition position)
	{
		return contains(position.x,position.y);
	}
	public boolean contains(Vector2D position)
	{
		// Flooring rather than casting sends a negative fraction to the lower tile: -0.5 becomes
		// -1, not 0.
		int x = (int) Math.floor(position.x);
		int y = (int) Math.floor(position.y);
		boolean result = contains(x, y);
		return result;
	}
	/**
	 * Closed on both ends: a point on x2() or y2(), one past the last tile, is accepted, unlike
	 * contains(int,int).
	 */
	public boolean containsExclusive(int ix, int iy)
	{
		if (ix < this.position.x)
		{
			return false;
		}
		if (ix > x2())
		{
			return false;
		}
		if (iy < this.position.y)
		{
			return false;
		}
		if (iy > y2())
		{
			return false;
		}
		return true;
	}
	/**
	 * Half-open test: a point counts when x1 <= x < x2 and y1 <= y < y2.
	 */
	public boolean contains(int ix, int iy)
	{
		if (ix < this.position.x)
		{
			return false;
		}
		if (ix >= x2())
		{
			return false;
		}
		if (iy < this.position.y)
		{
			return false;
		}
		if (iy >= y2())
		{
			return false;
		}
		return true;
	}
	public boolean contains(MapRoom area)
	{
		if (area.x1() < x1()) return false;
		if (area.y1() < y1()) return false;
		if (area.x2() > x2()) return false;
		if (area.y2() > y2()) return false;
		return true;
	}
	public boolean contains(MapArea area)
	{
		// Edges compare inclusively, so an area equal to this one is contained.
		if (area == null) return false;
		if (area.x1() < x1()) return false;
		if (area.y1() < y1()) return false;
		if (area.x2() > x2()) return false;
		if (area.y2() > y2()) return false;
		return true;
	}
	public double distanceToSq(MapArea area)
	{
		return getCenter().distanceToSq(area.getCenter());
	}
	public MapPosition getCenter()
	{
		MapPosition center = new MapPosition();
		// Half of each size is truncated: position (2,3) with size 5x4 gives center (4,5).
		center.x = position.x + (int) (size.width / 2.d);
		center.y = position.y + (int) (size.height / 2.d);
		return center;
	}
	public MapArea getCenterArea(int width,int height)
	{
		// Rounding puts the extra tile of an even size before the center: width 3 gives 1, width 4
		// gives round(1.5) = 2.
		int halfWidth = (int) Math.round((width - 1) / 2.d);
		int halfHeight = (int) Math.round((height - 1) / 2.d);
		MapPosition position = getCenter().shift(-halfWidth, -halfHeight);
		return new MapArea(position.x, position.y, width, height);
	}
	public String toString()
	{
		return position.toString() + " " + size.toString();
	}



	/**
	 * Closed on both ends, accepting x2() and y2(), whereas intersects(int,int) below is
	 * half-open.
	 */
	public boolean intersects(MapPosition position)
	{
		if (position.x < x1()) return false;
		if (position.x > x2()) return false;
		if (position.y < y1()) return false;
		if (position.y > y2()) return false;
		return true;
	}
	public boolean intersects(int x,int y)
	{
		if (x < x1()) return false;
		if (x >= x2()) return false;
		if (y < y1()) return false;
		if (y >= y2()) return false;
		return true;
	}

	public boolean intersects(MapArea area)
	{
		MapPosition position = area.position;
		MapSize size = area.size;
		// Strict comparisons mean areas that only share an edge, such as this.x2() equal to
		// area.x1(), do not intersect.
		boolean result = x1() < (position.x + size.width) && x2() > position.x && y1() < (position.y + size.height) && y2() > position.y;
		return result;
	}

	public boolean intersects(Vector2D position, Vector2D size)
	{
		boolean result = x1() < (position.x + size.x) && x2() > position.x && y1() < (position.y + size.y) && y2() > position.y;
		return result;
	}


	/* Finds a random position inside this area.
	 */
	public MapPosition randomPositionCorrect()
	{
		int x = position.x + Utils.randInt(0, size.width-1);
		int y = position.y + Utils.randInt(0, size.height-1);

		return new MapPosition(x,y);
	}
	/* Finds a random position inside this area. Buggy, is inclusive but isn't meant to be
	 */
	@Deprecated
	public MapPosition randomPosition()
	{
		int x = position.x + Utils.randInt(0, size.width);
		int y = position.y + Utils.randInt(0, size.height);

		return new MapPosition(x,y);
	}
	public MapPosition randomPosition(int shrink_x,int shrink_y)
	{
		int x = position.x + Utils.randInt(0, size.width-shrink_x);
		int y = position.y + Utils.randInt(0, size.height-shrink_y);

		return new MapPosition(x,y);
	}

	/**
	 * Scales position and size together: (2,3) size 4x5 by 3 gives (6,9) size 12x15.
	 */
	public MapArea scale(int factor)
	{
		MapArea area = new MapArea();
		area.position = new MapPosition(position.x * factor, position.y * factor);
		area.size = new MapSize(size.width * factor, size.height * factor);
		return area;
	}
	public MapArea expand(int amount)
	{
		// Negative shrink: on (0,0,10,8), expand(1) gives (-1,-1,12,10) and shrink(1) gives
		// (1,1,8,6); neither checks for a size at or below zero.
		return shrink(-amount);
	}


	public MapArea mapArea()
	{
		return new MapArea(position.x,position.y,size.width,size.height);
	}
	public MapArea shrink(int amount)
	{
		return new MapArea(position.x + amount, position.y + amount, size.width - amount * 2, size.height - amount * 2);
	}
	public int x1()
	{
		return position.x;
	}
	public int x2()
	{
		return position.x + size.width;
	}
	public int y1()
	{
		return position.y;
	}
	public int y2()
	{
		return position.y + size.height;
	}

	/**
	 * Tests two cross-shaped probes: one widened by buffer left and right but trimmed one tile at
	 * top and bottom, the other widened up and down but trimmed one tile at each side. An area
	 * that only meets a corner diagonally is not counted. For (0,0,4,4) with buffer 1 the first
	 * probe is (-1,1,6,2).
	 */
	public boolean isTouching(MapArea area,int buffer)
	{
		// Check if it's on the left/right..
		MapArea clone_x = copy();
		clone_x.position.x -= buffer;
		clone_x.size.width += buffer * 2;
		clone_x.position.y += 1;
		clone_x.size.height -= 2;

		if (clone_x.intersects(area)) return true;

		MapArea clone_y = copy();
		clone_y.position.y -= buffer;
		clone_y.size.height += buffer * 2;
		clone_y.position.x += 1;
		clone_y.size.width -= 2;
		if (clone_y.intersects(area)) return true;
		return false;
	}


	public int area()
	{
		return size.width * size.height;
	}
	/**
	 * Works in place; the position moves by the rounded half, so amount 3 cuts width by 3 and
	 * moves x by round(1.5) = 2.
	 */
	public void shrinkWidth(int amount)
	{
		size.width -= amount;
		int half = (int) (Math.round(amount / 2.d));
		position.x += half;
	}
	public void shrinkHeight(int amount)
	{
		size.height -= amount;
		int half = (int) (Math.round(amount / 2.d));
		position.y += half;
	}

	/**
	 * Returns the overlap or null when there is none, including areas that only touch: (0,0,5,5)
	 * with (3,2,5,5) gives (3,2,2,3).
	 */
	public MapArea intersection(MapArea r2) 
	{
		MapArea r1 = this;
        int x1 = Math.max(r1.position.x, r2.position.x);
        int y1 = Math.max(r1.position.y, r2.position.y);
        int x2 = Math.min(r1.position.x + r1.size.width, r2.position.x + r2.size.width);
        int y2 = Math.min(r1.position.y + r1.size.height, r2.position.y + r2.size.height);
        if (x2 <= x1 || y2 <= y1) 
        {
            return null;
        }
        MapArea area = new MapArea(x1,y1,x2 - x1,y2 - y1);
        if (area.size.width <= 0 || area.size.height <= 0)
        {
        	return null;
        }
        return area;
    }

	/**
	 * Works in place: raising x to minX keeps the width, so the right edge moves right before the
	 * size is trimmed to end at maxX. (-2,0,10,5) clamped to (0,0,6,6) becomes (0,0,6,5); if x is
	 * already at or past maxX the width ends at zero or below.
	 */
	public void clamp(int minX,int minY,int maxX,int maxY)
	{
		MapPosition position = this.position;
		if (position.x < minX)
		{
			position.x = minX;
		}
		if (position.y < minY)
		{
			position.y = minY;
		}
		int x = position.x;
		int y = position.y;
		int maxWidth = maxX - x;
		int maxHeight = maxY - y;
		MapSize size = this.size;
		if (size.width > maxWidth)
		{
			size.width = maxWidth;
		} 
		if (size.height > maxHeight)
		{
			size.height = maxHeight;
		}
	}

	public MapPosition randomEdgeTileFixed(Direction side)
	{
		int x1 = x1();
		// One less than x2() and y2(), so the chosen tile lies on the area's own outer row or
		// column.
		int x2 = x2()-1;
		int y1 = y1();
		int y2 = y2()-1;
		if (side == Direction.North)
		{
			return new MapPosition(Utils.randInt(x1, x2), y1);
		}
		if (side == Direction.South)
		{
			return new MapPosition(Utils.randInt(x1, x2), y2);
		}
		if (side == Direction.West)
		{
			return new MapPosition(x1, Utils.randInt(y1, y2));
		}
		if (side == Direction.East)
		{
			return new MapPosition(x2, Utils.randInt(y1, y2));
		}
		// Reached for any other side, including null, because == comparisons cannot throw.
		return null;
	}

	@Deprecated
	public MapPosition randomEdgeTile(Direction side)
	{
		if (side == Direction.North)
		{
			return new MapPosition(Utils.randInt(x1(), x2()), y1());
		}
		if (side == Direction.South)
		{
			return new MapPosition(Utils.randInt(x1(), x2()), y2());
		}
		if (side == Direction.West)
		{
			return new MapPosition(x1(), Utils.randInt(y1(), y2()));
		}
		if (side == Direction.East)
		{
			return new MapPosition(x2(), Utils.randInt(y1(), y2()));
		}
		return null;
	}

	/**
	 * Unlike scale or shrink, this moves this area in place and returns it for chaining.
	 */
	public MapArea shift(int x,int y)
	{
		position.x += x;
		position.y += y;
		return this;
	}

	/**
	 * Lists each border tile once, going down the left column, along the bottom row, up the right
	 * column and back along the top row, for 2(w-1)+2(h-1) tiles.
	 */
	public MapPerimeter getPerimeter()
	{
		int width = size.width;
		int height = size.height;
		MapPerimeter perimeter = new MapPerimeter();
		int startX = position.x;
		int startY = position.y;
		int endX = startX + width - 1;
		int endY = startY + height - 1;
		final List<MapPosition> positions = perimeter.positions;
		final List<MapPosition> corners = perimeter.corners;

		for (int y = startY; y < endY; ++y)
		{
			MapPosition position = new MapPosition(startX, y);
			positions.add(position);
		}

		for (int x = startX; x < endX; ++x)
		{
			MapPosition position = new MapPosition(x, endY);
			positions.add(position);
		}

		for (int y = endY; y > startY; --y)
		{
			MapPosition position = new MapPosition(endX, y);
			positions.add(position);
		}

		for (int x = endX; x > startX; --x)
		{
			MapPosition position = new MapPosition(x, startY);
			positions.add(position);
		}

		// A 1x1 area leaves the list empty, so getFirst throws NoSuchElementException.
		MapPosition cornerTopLeft = positions.getFirst();
		// The corners sit at fixed offsets in that walk. For 3x2 at (0,0) the list is
		// (0,0),(0,1),(1,1),(2,1),(2,0),(1,0), and indexes 0, 1, 3 and 4 give the top-left,
		// bottom-left, bottom-right and top-right corners.
		int cornerIndex = height -1;
		MapPosition cornerBottomLeft = positions.get(cornerIndex);
		cornerIndex += width - 1;
		MapPosition cornerBottomRight = positions.get(cornerIndex);
		cornerIndex += height - 1;
		MapPosition cornerTopRight = positions.get(cornerIndex);

		corners.add(cornerTopLeft);
		corners.add(cornerBottomLeft);
		corners.add(cornerBottomRight);
		corners.add(cornerTopRight);

		perimeter.calculateEdges();
		return perimeter;
	}

	/**
	 * Scans column by column, so the corners come out top-left, bottom-left, top-right,
	 * bottom-right, unlike the order of getPerimeter.
	 */
	public MapPerimeter getPerimeterSimple()
	{
		MapPerimeter perimeter = new MapPerimeter();
		int startX = position.x;
		int startY = position.y;
		int endX = startX + size.width - 1;
		int endY = startY + size.height - 1;

		for (int x = startX; x <= endX; ++x)
		{
			for (int y = startY; y <= endY; ++y)
			{
				if (x == startX || x == endX || y == startY || y == endY)
				{
					MapPosition position = new MapPosition(x, y);
					perimeter.positions.add(position);
					if ((x == startX || x == endX) && (y == startY || y == endY))
					{
						perimeter.corners.add(position);
					}
				}
			}
		}

		perimeter.calculateEdges();
		return perimeter;
	}

	public MapArea getRandomEdgeSubArea(int subWidth, int subHeight)
	{
		Random rand = Utils.rand;
		int x;
		int y;

		// Side 0 is the top row, 1 the bottom, 2 the left column and the default the right column;
		// the sub-area sits flush with that side at a random offset along it.
		switch (rand.nextInt(4))
		{
			case 0:
				// The sub-area must fit in the area: a bound of zero or less makes nextInt throw
				// IllegalArgumentException.
				x = rand.nextInt(size.width - subWidth + 1);
				y = 0;
				break;
			case 1:
				x = rand.nextInt(size.width - subWidth + 1);
				y = size.height - subHeight;
				break;
			case 2:
				x = 0;
				y = rand.nextInt(size.height - subHeight + 1);
				break;
			default:
				x = size.width - subWidth;
				y = rand.nextInt(size.height - subHeight + 1);
				break;
		}

		return new MapArea(x + position.x, y + position.y, subWidth, subHeight);
	}

	/**
	 * Returns a new bounding box of both areas and leaves both unchanged: (0,0,2,2) with (3,1,2,2)
	 * gives (0,0,5,3).
	 */
	public MapArea expandToContain(MapArea compare)
	{
		int x1 = Math.min(x1(), compare.x1());
		int x2 = Math.max(x2(), compare.x2());
		int y1 = Math.min(y1(), compare.y1());
		int y2 = Math.max(y2(), compare.y2());
		int width = x2 - x1;
		int height = y2 - y1;
		return new MapArea(x1, y1, width, height);
	}

	public boolean containsExclusive(MapPosition position)
	{
		return containsExclusive(position.x,position.y);
	}

	public static int mirrorHorizontally(int areaStart,int areaWidth,int x)
	{
		// Reflects a tile across the area's middle: start 2, width 5 covers tiles 2..6, and x = 2
		// maps to 4+4-2 = 6.
		int mirroredX = (areaStart * 2) + areaWidth-1 - x;
		return mirroredX;
	}
	public static int mirrorHorizontally(int areaStart,int areaWidth,int xStart,int xWidth)
	{
		// Reflects a span so its far end lands where its start was: in start 2, width 10, the span
		// at 3 of width 2 maps to 9, covering 9..10.
		int mirroredX = (areaStart * 2) + areaWidth-xWidth - xStart;
		return mirroredX;
	}
	public int mirrorHorizontally(int x)
	{
		return mirrorHorizontally(position.x,size.width,x);
	}
	public int mirrorHorizontally(int x,int width)
	{
		return mirrorHorizontally(position.x,size.width,x,width);
	}
	public MapPosition mirrorHorizontally(MapPosition position)
	{
		int mirroredX = mirrorHorizontally(position.x);
		MapPosition result = new MapPosition(mirroredX, position.y);
		return result;
	}
	public MapArea mirrorHorizontally(MapArea area)
	{
		MapPosition position = area.position;
		MapSize size = area.size;

		int mirroredX = mirrorHorizontally(position.x, size.width);
		MapArea result = new MapArea(mirroredX, position.y, size.width, size.height);
		return result;
	}
}
