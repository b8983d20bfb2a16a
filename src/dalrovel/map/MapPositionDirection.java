/*
 * Tile position paired with a facing; equals and hashCode ignore the direction.
 */
package dalrovel.map;

import java.io.Serializable;

public class MapPositionDirection extends MapPosition implements Serializable {

	private static final long serialVersionUID = -1037149925149896225L;
	
	public Direction direction;

	public MapPositionDirection(int x, int y, Direction direction)
	{
		super(x, y);
		this.direction = direction;
	}
}
