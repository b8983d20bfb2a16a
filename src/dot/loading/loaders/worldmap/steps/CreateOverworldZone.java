/*
 * Builds the overworld zone from the generated tile map, registers it in the zone cache and on the
 * game service, sets the world clock to the starting date, and gives the zone a new faction
 * influence grid sized to the map.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.MapZone;
import dot.data.dates.WorldTime;
import dot.data.map.ZoneCache;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.sounds.MusicPackagesBank;
import dot.deployment.localization.JavaScanner;
import dot.factions.FactionGrid;
import dot.loading.loaders.worldmap.CreateOverworldContext;

/**
 * Creates the {@link MapZone} for the overworld.
 *
 */
public class CreateOverworldZone extends CreateOverworldStep {

	private static final long serialVersionUID = 484116411334417383L;

	/** The starting year. */
	public static final int START_YEAR_INDEX  = 1219;

	public static final int START_DAY_INDEX = 0;

	@Override
	public String getDescription() {
		return JavaScanner.M("creating game objects");
	}

	@Override
	public String getKey() {
		return "create_overworld_zone";
	}

	@Override
	public void execute(CreateOverworldContext context) {
		MapZone overworld = new MapZone("none");
		overworld.map = context.map;
		overworld.isOverworld = true;
		overworld.musicPackage = MusicPackagesBank.instance.getSafe("overworld");
		context.overworld = overworld;
		// The zone goes into the cache under its own Id, and that same Id is stored in the
		// overworld data, so a lookup by the stored id finds this zone.
		ZoneCache.instance.put(overworld.Id, overworld);
		context.service.overworldData.overworldZoneId = overworld.Id;
		// Set the starting date.
		context.service.worldTime = new WorldTime(START_YEAR_INDEX,START_DAY_INDEX);
		// Create the faction influence grid and make it the active one.
		FactionGrid factionInfluenceGrid = new FactionGrid((short)context.map.width,(short)context.map.height);
		overworld.influenceGrid = factionInfluenceGrid;
		// The zone and the influence service hold the same grid object, so a change made through
		// either one reaches one shared grid.
		context.service.factionInfluenceService.setActiveFactionGrid(factionInfluenceGrid);
	}

}
