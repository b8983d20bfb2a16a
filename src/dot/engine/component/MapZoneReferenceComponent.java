/*
 * Serializable data naming a zone by id, with a spawn position, a sub-zone condition key and its
 * parameters, and a lock flag.
 */
package dot.engine.component;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.io.Serializable;

public class MapZoneReferenceComponent  implements Serializable{
	private static final long serialVersionUID = 5215379648803492199L;
	public int zoneId;
	
	public MapPosition spawnPosition;
	public String subZoneConditionKey;
	public Params subZoneConditionParams;
	public boolean isLocked=false;

}
