/*
 * Builds roads by handing the context to a new RoadBuilder, passing 3 as a byte, the same value
 * the hamlet and town steps use to select their territory.
 */
package dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.helpers.roadbuilder.RoadBuilder;

public class SunScorchedWastesRoads extends CreateOverworldStep {
	private static final long serialVersionUID = -3957518286040151171L;
	
	@Override public String getDescription() { return JavaScanner.M("placing roads"); }
	@Override public String getKey() { return "SunScorchedWastesRoads"; }
	
	/**
	 * Passed straight to RoadBuilder; the no-argument constructor sets it to false.
	 */
	private final boolean shouldSleep;
	
	public SunScorchedWastesRoads() {
		this.shouldSleep = false;
	}
	
	public SunScorchedWastesRoads(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
	}

	@Override
	public void execute(CreateOverworldContext context) {
		RoadBuilder roadBuilder = new RoadBuilder(shouldSleep);
		roadBuilder.execute(context, (byte) 3);
	}



}
