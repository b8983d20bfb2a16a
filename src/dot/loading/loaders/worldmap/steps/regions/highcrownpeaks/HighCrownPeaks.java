/*
 * Runs the High Crown Peaks sub-steps one after another against the same context. The order
 * matters because the steps share context state. The capital step runs first, since the farm and
 * hamlet steps read context.highCrownPeaksCapital and return early when it is null. Only the roads
 * step receives shouldSleep. The caves step is built with its no-argument constructor, which sets
 * sleeping to false.
 */
package dot.loading.loaders.worldmap.steps.regions.highcrownpeaks;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import java.util.ArrayList;

public class HighCrownPeaks extends CreateOverworldStep {
    private static final long serialVersionUID = -7147591477738561002L;

    private final boolean shouldSleep;

    public HighCrownPeaks(boolean shouldSleep) {
        this.shouldSleep = shouldSleep;
    }

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "HighCrownPeaks";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        var steps = new ArrayList<CreateOverworldStep>();
        steps.add(new HighCrownPeaksCityCapital());
        steps.add(new HighCrownPeaksCaves());
        steps.add(new HighCrownPeaksTowns());
        steps.add(new TrahasisTemple());
        steps.add(new HighCrownPeaksHamlets());
        steps.add(new HighCrownPeaksFarms());
        steps.add(new HighCrownPeaksRoads(shouldSleep));

        for (var step : steps) {
            step.execute(context);
        }
    }
}
