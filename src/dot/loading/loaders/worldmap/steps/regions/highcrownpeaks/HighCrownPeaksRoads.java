/*
 * Map-generation step that builds roads by handing the shared context to a new RoadBuilder on each
 * run, along with the fixed byte 2 and the shouldSleep flag chosen at construction.
 */
package dot.loading.loaders.worldmap.steps.regions.highcrownpeaks;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.helpers.roadbuilder.RoadBuilder;

public class HighCrownPeaksRoads extends CreateOverworldStep{
	private static final long serialVersionUID = -6776245432361703370L;
	private final boolean shouldSleep;

	@Override
	public String getDescription() {
		return JavaScanner.M("placing roads");
	}
	@Override
	public String getKey() {
		return "HighCrownPeaksRoads";
	}
	
	/**
	 * The no-argument form turns sleeping off.
	 */
	public HighCrownPeaksRoads() {
		this.shouldSleep = false;
	}
	public HighCrownPeaksRoads(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
	}

	@Override
	public void execute(CreateOverworldContext context) {
		RoadBuilder roadBuilder = new RoadBuilder(shouldSleep);
		roadBuilder.execute(context, (byte)2);
	}
}
