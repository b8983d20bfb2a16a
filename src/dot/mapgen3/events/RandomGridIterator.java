/*
 * Yields each position of an area once, in random order: the constructor lists every x from x1 up
 * to but not including x2 with each such y and shuffles them, and getNext pops one per call,
 * returning null once all are used.
 */
package dot.mapgen3.events;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.Stack;

public class RandomGridIterator
{
	private final MapArea area;
	private final Stack<MapPosition> order;
	
	public RandomGridIterator(MapArea area)
	{
		this.area = area;
		area.area();
		this.order = new Stack<>();
		for(int x=area.x1(); x<area.x2(); x++)
		{
			for(int y=area.y1(); y<area.y2(); y++)
			{
				this.order.add(new MapPosition(x,y));
			}
		}
		Utils.shuffle(this.order);
	}
	
	public MapPosition getNext()
	{
		if(this.order.isEmpty())
		{
			return null;
		}
		return this.order.pop();
	}
}
