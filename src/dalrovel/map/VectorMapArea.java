/*
 * Axis-aligned rectangle with a double-precision origin and an integer size, tested for
 * containment, overlap and edge contact against itself and against integer MapArea rectangles.
 * Intersection treats edges as open, so rectangles that only share a border do not overlap. Point
 * containment includes the far edges at x2 and y2. shrink and scale derive new areas, and
 * isTouching builds edge strips from private copies.
 */
package dalrovel.map;

import dalrovel.physics.Vector2D;

public class VectorMapArea
{
	public Vector2D position;	
	public MapSize size;
	
	public VectorMapArea()
	{
		position = new Vector2D(0,0);
		size = new MapSize(0,0);
	}
	
	public VectorMapArea(double x, double y, int width, int height)
	{
		position = new Vector2D(x, y);
		size = new MapSize(width, height);
	}
	
	public VectorMapArea(MapArea area)
	{
		this.position = new Vector2D(area.position.x, area.position.y);
		this.size = new MapSize(area.size);
	}
	
	public VectorMapArea(Vector2D position, MapSize size)
	{
		this.position = position.clone();
		this.size = new MapSize(size);
	}
	
	public boolean contains(MapPosition point)
	{		
		return (contains(point.x, point.y));
	}
	
	public boolean contains(int x, int y)
	{		
		// Inclusive at both ends: with origin x 0 and width 4, x 4 is inside, one more column than
		// intersects counts.
		if (x < this.position.x || x > x2())
			return (false);
		
		if (y < this.position.y || y > y2())
			return (false);
		
		return (true); 
	}
	
	public VectorMapArea shrink(int size)
	{
		// Insets every side by size, so each dimension drops by twice that; a size above half the
		// width yields a negative width.
		return new VectorMapArea(
			position.x + size,
			position.y + size,
			this.size.width - size * 2,
			this.size.height - size * 2
		);		
	}
	
	public boolean contains(MapArea otherArea)
	{
		if (otherArea.x1() < x1())
			return (false);
		
		if (otherArea.y1() < y1())
			return (false);
		
		if (otherArea.x2() > x2())
			return (false);
		
		if (otherArea.y2() > y2())
			return (false);
		
		return (true);		
	}
	
	public Vector2D getCenter() {
		Vector2D center = new Vector2D(); 
		
		// Origin (2,3) with size 4x5 gives a center of (4, 5.5).
		center.x = position.x + (double)size.width / 2;
		center.y = position.y + (double)size.height / 2;		
		
		return center;
	}
	
	public boolean intersects(MapArea otherArea)
	{
		// Half-open test: an area at x 0 with width 2 and another at x 2 share only an edge and do
		// not intersect.
		if (position.x >= otherArea.position.x + otherArea.size.width)
			return (false);

		if (position.x + size.width <= otherArea.position.x)
			return (false);

		if (position.y >= otherArea.position.y + otherArea.size.height)
			return (false);

		if (size.height + position.y <= otherArea.position.y)
			return (false);

		return (true);		
	}

	public boolean intersects(VectorMapArea otherArea)
	{
		if (position.x >= otherArea.position.x + otherArea.size.width)
			return (false);

		if (position.x + size.width <= otherArea.position.x)
			return (false);

		if (position.y >= otherArea.position.y + otherArea.size.height)
			return (false);

		if (size.height + position.y <= otherArea.position.y)
			return (false);

		return (true);		
	}
	
	public MapArea scale(int factor) {
		MapArea area = new MapArea();
		// The scaled doubles go through MapPosition's double constructor and are floored, so
		// origin 1.5 with factor 3 becomes 4.
		area.position = new MapPosition(
			position.x * factor,
			position.y * factor
		);
		
		area.size = new MapSize(
			size.width * factor,
			size.height * factor
		);
		
		return area;
	}
	
	public double x1() {
		return position.x;
	}
	
	public double x2() {
		return position.x + size.width;
	}
	
	public double y1() {
		return position.y; 
	}
	
	public double y2() {
		return position.y + size.height;
	}
	
	/**
	 * Returns true if this area is directly touching the given area.
	 * "Directly touching" means in buffer area around only the vertical
	 * and horizontal edges of this area.
	 * @param otherArea
	 * @param bufferSize
	 * @return
	 */
	public boolean isTouching(MapArea otherArea, int bufferSize)
	{
		//Check intersections on horizontal edges of this area
		VectorMapArea clone_x = copy();
		// The strip reaches the buffer beyond the left and right sides but drops the top and
		// bottom rows, so corner contact is excluded; with buffer 1, origin (0,0) and size 4x4, it
		// becomes origin (-1,1) with size 6x2.
		clone_x.position.x -= bufferSize;
		clone_x.size.width += bufferSize * 2;			
		clone_x.position.y += 1;
		clone_x.size.height -= 2;
		
		if (clone_x.intersects(otherArea))
			return (true);
		
		//Check intersections on vertical edges of this area
		VectorMapArea clone_y = copy();
		clone_y.position.y -= bufferSize;
		clone_y.size.height += bufferSize * 2;		
		clone_y.position.x += 1;
		clone_y.size.width -= 2;
		
		if (clone_y.intersects(otherArea))
			return (true);

				
		return false;
	}

	
	private VectorMapArea copy() {		
		// Uses the constructor that clones the position and builds a new MapSize, since isTouching
		// mutates the returned fields.
		return new VectorMapArea(position, size);
	}
	
	public int area() {
		return size.width * size.height;
	}
}
