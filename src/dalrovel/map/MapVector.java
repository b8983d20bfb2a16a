/*
 * Plain holder pairing a position with a direction, both initially null.
 */
package dalrovel.map;

public class MapVector
{
	public MapPosition position;
	public Direction direction;
	
	public MapVector()
	{
		
	}

}
