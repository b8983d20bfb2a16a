/*
 * Runs the placement sub-steps for the region with territory id 3, in a fixed order, on one shared
 * context.
 */
package dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;

import java.util.ArrayList;

public class SunScorchedWastes extends CreateOverworldStep {
	private static final long serialVersionUID = -2362434006698490823L;
	
	private final boolean shouldSleep;
	
	public SunScorchedWastes(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey() {
		return "SunScorchedWastes";
	}
	
	@Override
	public void execute(CreateOverworldContext context) {
		final ArrayList<CreateOverworldPlacedDungeon> dungeons = context.dungeons;

		// Order matters: the capital comes first because the crypt step clears space around
		// context.sunScorchedWastesCapital, and each later step avoids what earlier ones placed.
		// Only the road step receives shouldSleep; the caves step is built with its no-argument
		// form, which turns sleeping off.
		ArrayList<CreateOverworldStep> steps = new  ArrayList<>();
		steps.add(new SunScorchedWastesCityCapital());
		steps.add(new SunScorchedWastesCaves());
		steps.add(new SunScorchedWastesTowns());
		steps.add(new SunScorchedWastesHamlets());
		steps.add(new SunScorchedWastesCrypts());
		steps.add(new SunScorchedWastesRoads(shouldSleep));

		for (CreateOverworldStep step : steps) {
			step.execute(context);
		}
	}
}
