/*
 * Looks up a zone by zoneId in the zone cache when run, then drops every entity in it whose Id
 * equals the stored id.
 */
package dot.data.overworldevent;

import dot.data.MapZone;
import dot.data.map.ZoneCache;
import dot.engine.component.Entity;

import dalrovel.ICommand;

public class RemoveZoneEntity implements ICommand {
	private static final long serialVersionUID = 706720105579120501L;
	
	private final int id;
	private final int zoneId;
	
	public RemoveZoneEntity(int id, int zoneId) {
		this.id = id;
		this.zoneId = zoneId;
	}
	
	@Override
	public void execute() {
		MapZone zone=ZoneCache.instance.get(zoneId);
		zone.entities.removeIf(x->x.Id==id);
	}
}
