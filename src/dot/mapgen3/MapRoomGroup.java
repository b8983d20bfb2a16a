/*
 * A serializable list of rooms that can be handled together as one group.
 */
package dot.mapgen3;

import java.io.Serializable;
import java.util.ArrayList;

public class MapRoomGroup<T extends MapRoom> implements Serializable {
	private static final long serialVersionUID = -2247919841593254239L;
	public ArrayList<T> rooms = new ArrayList<T>();
}
