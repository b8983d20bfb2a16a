/*
 * Builds the PrepareZone loading step for a dungeon entry from the zone that an earlier step, such
 * as LoadMapFromFile, stored in the shared DungeonSetupContext. The zone is read inside get(), not
 * in the constructor, so the context only has to hold it by the time get() is called. The player's
 * start position is chosen in a fixed order, the entry's optional overrides are copied onto the
 * step, and the zone is put into the global ZoneCache before the step is returned.
 */
package dot.gamestate.transition.enterdungeon.loading;

import dot.Logger;
import dot.data.MapZone;
import dot.data.map.ZoneCache;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.preparezone.PrepareZone;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gamestate.transition.enterdungeon.DungeonSetupContext;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;

import dalrovel.map.MapPosition;

public class PrepareZoneWrapper extends LoadableWrapper {
	
	private final DungeonSetupContext dungeonSetupContext;
	private final DungeonEntryDetails dungeonEntryDetails;

	public PrepareZoneWrapper(DungeonSetupContext dungeonSetupContext, DungeonEntryDetails dungeonEntryDetails) {
		this.dungeonSetupContext = dungeonSetupContext;
		this.dungeonEntryDetails = dungeonEntryDetails;
	}

	@Override
	protected Loadable get() {
		PrepareZone prepareZone = null;
		final OverworldLocation location = dungeonEntryDetails.enterLocation;
		final MapZone zone = dungeonSetupContext.zone;
		
		/*
		 * Figure out where to put the player in the zone: at the given spawn position if there is one,
		 * otherwise at the up entry, otherwise at the starter room.
		 */
		MapPosition starterPosition = dungeonEntryDetails.spawnPosition;
		if(starterPosition != null) {
			prepareZone = new PrepareZone(location, zone, starterPosition, dungeonEntryDetails.isFromSave);
		} else {
			if(zone.upEntry != null) {
				prepareZone = new PrepareZone(location, zone, zone.upEntry, dungeonEntryDetails.isFromSave);
			} else {
				prepareZone = new PrepareZone(location, zone, zone.starterRoom, dungeonEntryDetails.isFromSave);
			}
		}
		
		/*
		 * Pass extra overriding prepare zone information along.
		 */
		prepareZone.overrideMusic = dungeonEntryDetails.overrideMusic;
		// These fields are assigned after construction, so each value, including a null, replaces
		// whatever PrepareZone set up itself.
		prepareZone.passTime = dungeonEntryDetails.passTime;
		prepareZone.oneTimeEntryActions = dungeonEntryDetails.oneTimeEntryActions;
		prepareZone.oneTimeExitActions = dungeonEntryDetails.oneTimeExitActions;
		
		if(zone == null) {
			Logger.logError("WARNING - PrepareZoneWrapper, Attempt cache a null zone.");
		} else {
			// The zone is keyed by its Id, so entering the same zone again replaces the earlier
			// cache entry. A null zone is only logged.
			ZoneCache.instance.put(zone.Id, zone);
		}
		
		return prepareZone;
	}	
}
