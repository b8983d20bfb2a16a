/*
 * Runs road building for region 1 by passing that region id and the shouldSleep flag to a
 * RoadBuilder.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.helpers.roadbuilder.RoadBuilder;

public class GreenHavenRoads extends CreateOverworldStep {
    private static final long serialVersionUID = 3430112030422800529L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing roads");
    }

    @Override
    public String getKey() {
        return "GreenHavenRoads";
    }

    /**
     * Set only by the constructors, false by default, and handed to RoadBuilder unchanged.
     */
    private final boolean shouldSleep;

    public GreenHavenRoads() {
        this.shouldSleep = false;
    }

    public GreenHavenRoads(boolean shouldSleep) {
        this.shouldSleep = shouldSleep;
    }

    @Override
    public void execute(CreateOverworldContext context) {
        RoadBuilder roadBuilder = new RoadBuilder(shouldSleep);
        roadBuilder.execute(context, (byte) 1);
    }
}
