/*
 * Overworld generation step that gives each city location a merchant-table map event. It reads the
 * location list from the context's service, keeps locations whose dungeon type is "city", and
 * appends a new event to each one's mapgenEvents list.
 */
package modules.travellingmerchants.createoverworldsteps;

import dot.data.MapZone;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.travellingmerchants.mapevents.AddMerchantTablesMapEvent;

public class AddMerchantsToTowns extends CreateOverworldStep {

	private static final long serialVersionUID = -6317427451192423923L;

	@Override
	public String getKey() {
		return "add_merchants_to_towns";
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("wandering merchants");
	}

	@Override
	public void execute(CreateOverworldContext context) {

		MapZone overworld = context.overworld;
		// The filtered list holds the same objects as this list, so events added below go onto the
		// live locations.
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;

		// only city locations
		List<OverworldLocation> validDungeons = overworldLocations.stream().filter(x -> x.dungeon != null)
			.filter(x -> x.dungeon.type != null).filter(x -> x.dungeon.type.equals("city"))
			.collect(Collectors.toList());

		// Each city gets its own event instance, and a location with no dungeon or no type never
		// reaches this loop.
		for (OverworldLocation dungeon : validDungeons) {
			dungeon.mapgenEvents.add(new AddMerchantTablesMapEvent());
		}
	}

}
