/*
 * Fills context.heightMap with mountain levels 0 to 3 inside context.area shrunk by 5. It uses the
 * same two-layer simplex noise, random peak and centre-based reach as the desert variant. Here the
 * noise is scaled fully by closeness to the peak, so high ground gathers around the peak. The peak
 * tile is set to 1 in context.marks.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class PlaceMountainAreasMountains implements CreateMountainStep {
    @Override
    public void execute(MountainContext context) {
        MapArea fullMap = context.area.shrink(5);

        placeMountains(context, fullMap);
    }

    private void placeMountains(MountainContext context, MapArea area) {
        byte[][] heightMap = context.heightMap;
        byte[][] marks = context.marks;

        SimplexNoise noise1 = new SimplexNoise(Utils.randLong());
        double noise1Size = 0.03;
        SimplexNoise noise2 = new SimplexNoise(Utils.randLong());
        double noise2Size = 0.06;

        int width = area.size.width;
        int height = area.size.height;

        double scaleStart = 5;

        double wallCheck = 7;
        double wallCheckMax = Math.min(area.size.width, area.size.height) / 2.0;
        final int wallCheckMin = 2;
        wallCheck = Math.min(wallCheck, wallCheckMax - 5.0);
        wallCheck = Math.max(wallCheck, wallCheckMin);

        int peakX = Utils.randInt(60, 90);
        int peakY = Utils.randInt(60, 90);

        // The peak gets a mark of 1 in context.marks; peakX and peakY must be valid indexes into
        // marks.
        marks[peakX][peakY] = 1;
        MapPosition peakPosition = new MapPosition(peakX, peakY);
        MapPosition center = new MapPosition(75, 75);

        for (int x = area.x1(); x < area.x2(); x++)
            for (int y = area.y1(); y < area.y2(); y++) {
                MapPosition currentPosition = new MapPosition(x, y);
                int distance = currentPosition.lineDistanceTo(peakPosition);
                int distance2 = currentPosition.lineDistanceTo(center);

                // The reach steps down from 160 near the centre to 90 beyond 75 tiles from it,
                // pulling the outer map lower.
                double compareDistance = 160;
                if (distance2 > 75)
                    compareDistance = 90;
                else if (distance2 > 65)
                    compareDistance = 110;
                else if (distance2 > 50)
                    compareDistance = 120;
                else if (distance2 > 45)
                    compareDistance = 130;
                else if (distance2 > 35)
                    compareDistance = 140;

                double distanceRatio = 1.0 - ((double) distance / compareDistance);
                // Tiles outside the reach keep whatever height they had before this step.
                if (distanceRatio < 0) continue;

                double bigNoise = noise1.noise(x * noise1Size, y * noise1Size);
                double bigValue = (1.0 + bigNoise) / 2;

                double smallNoise = noise2.noise(x * noise2Size, y * noise2Size);
                double smallValue = (1.0 + smallNoise) / 2;

                // The 0.03 layer sets the broad shapes with 85% weight, and the finer 0.06 layer
                // adds detail with 15%.
                double combinedNoise = bigValue * 0.85 + smallValue * 0.15;

                // With no noise floor, far tiles fade to 0. Example: ratio 0.9 with noise 0.6
                // gives 0.54, so level 2. Level 3 needs at least 0.8, so both ratio and noise must
                // be high.
                double finalValue = distanceRatio * combinedNoise;

                byte mountainHeight = 0;
                if (finalValue < 0.3) mountainHeight = 0;
                else if (finalValue < 0.5) mountainHeight = 1;
                else if (finalValue < 0.8) mountainHeight = 2;
                else mountainHeight = 3;

                heightMap[x][y] = mountainHeight;
            }
    }


}
