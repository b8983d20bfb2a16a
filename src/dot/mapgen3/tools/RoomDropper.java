/*
 * Sets starting positions for a list of rooms inside a map area, either anywhere in the area at
 * random or at a random point within a radius of the area's center. In both cases each room's
 * position is written directly, and the upper bounds are reduced by the room's size so the room's
 * far edges stay within the area.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class RoomDropper {
    public boolean goSlow;

    public void radiusPlacement(MapArea area, ArrayList<MapRoom> rooms) {
        for (MapRoom room : rooms) {
            int x_lowerBound = area.x1();
            // Subtracting the width keeps the right edge at or before x2; for example, x2 = 100
            // and width 10 give an upper bound of 90.
            int x_upperBound = area.x2() - room.size.width;
            int y_lowerBound = area.y1();
            int y_upperBound = area.y2() - room.size.height;

            room.position.x = Utils.randInt(x_lowerBound, x_upperBound);
            room.position.y = Utils.randInt(y_lowerBound, y_upperBound);
        }
    }

    public void radiusPlacement(MapArea area, double radius, ArrayList<MapRoom> rooms) {
        MapPosition center = area.getCenter();

        // bounds used to keep each room inside the area
        int areaX1 = area.x1();
        int areaX2 = area.x2();
        int areaY1 = area.y1();
        int areaY2 = area.y2();

        for (MapRoom room : rooms) {
            // Picks a random distance out to radius and a random angle over a full turn, which
            // gives a random point in the circle around the center.
            double distance = radius * Utils.randDouble();
            double angle = Utils.randDouble() * 2 * Math.PI;

            double x = Math.cos(angle) * distance;
            double y = Math.sin(angle) * distance;

            // Subtracting half the size centers the room on the chosen point instead of placing
            // its corner there.
            double px = center.x + x - room.size.width/2.0;
            double py = center.y + y - room.size.height/2.0;

            px = Utils.clamp(areaX1, px, areaX2 - room.size.width);
            py = Utils.clamp(areaY1, py, areaY2 - room.size.height);

            room.position.x = px;
            room.position.y = py;

            if (goSlow) {
                Utils.sleep(40);
            }
        }
    }

}
