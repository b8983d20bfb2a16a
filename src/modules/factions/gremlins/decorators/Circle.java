/*
 * Traces a circle of integer offsets around an origin by stepping an angle from startAngle up to
 * 360 degrees, keeping the whole outline plus four quarter lists that share the same MapPosition
 * objects. Angle 0 points along +y and angles turn toward +x, because x takes the sine and y the
 * cosine.
 */
package modules.factions.gremlins.decorators;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class Circle {
	public ArrayList<MapPosition> circle;
	public ArrayList<MapPosition> upperRight;
	public ArrayList<MapPosition> lowerRight;
	public ArrayList<MapPosition> lowerLeft;
	public ArrayList<MapPosition> upperLeft;
	
	public Circle(double radius, double angleResolution) {
		this(radius, 0, angleResolution);
	}
	
	public Circle(double radius, double startAngle, double angleResolution) {
		circle = new ArrayList<MapPosition>();
		upperRight = new ArrayList<MapPosition>();
		lowerRight = new ArrayList<MapPosition>();
		lowerLeft = new ArrayList<MapPosition>();
		upperLeft = new ArrayList<MapPosition>();
		
		int prevX = -1;
		int prevY = -1;
		// angleResolution must be positive for the loop to end. Radius 4 with step 45 gives (0,4),
		// (2,2), (4,0), (2,-2), (0,-4) and so on, because the int casts truncate toward zero.
		for(double angle = startAngle; angle < 360; angle += angleResolution) {
			int x = (int)xComponentOfVector(angle, radius);
			int y = (int)yComponentOfVector(angle, radius);
			
			if(x != prevX || y != prevY) {
				MapPosition position = new MapPosition(x, y);
				circle.add(position);
				ArrayList<MapPosition> quarter;
				if(angle < 90) quarter = upperRight;
				else if (angle < 180) quarter = lowerRight;
				else if (angle < 270) quarter = lowerLeft;
				else quarter = upperLeft;
				quarter.add(position);
				
				prevX = x;
				prevY = y;
			}
		}
	}
	
	public static double xComponentOfVector(double angle, double hypotenuse) {
		return hypotenuse * Math.sin(Math.toRadians(angle));
	}

	public static double yComponentOfVector(double angle, double hypotenuse) {
		return hypotenuse * Math.cos(Math.toRadians(angle));
	}

}
