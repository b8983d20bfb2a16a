package dalrovel.map;

import java.io.Serializable;

/**
 * A class representing a special feature or location on a map.
 *
 */
public class MapSpecialFeature implements Serializable {
	
	private static final long serialVersionUID = 3620926355668446124L;

	/**
	 * The reference is stored as given, not copied.
	 */
	public MapPosition position;	
	public String key;
	
	public MapSpecialFeature(MapPosition position, String key) {
		this.position = position;
		this.key = key;
	}
}
