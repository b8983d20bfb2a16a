/*
 * Fills context.heightMap with desert levels 0 to 2 inside context.area shrunk by 5. Each tile's
 * level comes from two blended simplex noise layers, lifted by closeness to a random peak. The
 * nearer a tile lies to the fixed centre (75, 75), the wider that pull reaches. The peak tile is
 * also set to 1 in context.marks.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class PlaceMountainAreasDesert implements CreateMountainStep {
    @Override
    public void execute(MountainContext context) {
        // Only tiles inside the area returned by shrink(5) are written; all others keep their
        // earlier heights.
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

        double wallCheck = 7;
        double wallCheckMax = Math.min(area.size.width, area.size.height) / 2.0;
        final int wallCheckMin = 2;
        wallCheck = Math.min(wallCheck, wallCheckMax - 5.0);
        wallCheck = Math.max(wallCheck, wallCheckMin);

        // Peak and centre are absolute tile coordinates and do not depend on where context.area
        // lies.
        int peakX = Utils.randInt(60, 90);
        int peakY = Utils.randInt(60, 90);

        marks[peakX][peakY] = 1;
        MapPosition peakPosition = new MapPosition(peakX, peakY);
        MapPosition center = new MapPosition(75, 75);

        for (int x = area.x1(); x < area.x2(); x++)
            for (int y = area.y1(); y < area.y2(); y++) {
                MapPosition currentPosition = new MapPosition(x, y);
                int distance = currentPosition.lineDistanceTo(peakPosition);
                int distance2 = currentPosition.lineDistanceTo(center);

                // The reach falls in steps as a tile lies farther from the centre: 160 within 35
                // tiles, down to 90 beyond 75. Outer tiles therefore need to be nearer the peak to
                // be written.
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
                // Tiles farther from the peak than compareDistance are skipped and keep their
                // current height, which need not be 0.
                if (distanceRatio < 0) continue;

                double bigNoise = noise1.noise(x * noise1Size, y * noise1Size);
                // Moves the noise from about [-1, 1] into about [0, 1], so the weighted blend
                // below stays near that range too.
                double bigValue = (1.0 + bigNoise) / 2;

                double smallNoise = noise2.noise(x * noise2Size, y * noise2Size);
                double smallValue = (1.0 + smallNoise) / 2;

                double combinedNoise = bigValue * 0.85 + smallValue * 0.15;

                // Half of the value is pure noise, so even a tile at the reach limit can reach
                // level 1. Example: ratio 0 with noise 0.8 gives 0.4, so level 1. Ratio 1 with
                // noise 0.7 gives 0.7, so level 2.
                double finalValue = distanceRatio * combinedNoise * 0.5 + combinedNoise * 0.5;

                byte mountainHeight = 0;
                if (finalValue < 0.4) mountainHeight = 0;
                else if (finalValue < 0.65) mountainHeight = 1;
                else mountainHeight = 2;

                heightMap[x][y] = mountainHeight;
            }
    }
}
