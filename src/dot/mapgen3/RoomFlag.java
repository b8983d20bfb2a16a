/*
 * Integer flag values for rooms and hallways.
 */
package dot.mapgen3;

public class RoomFlag {

	public static final int FailedToConnect = 10;
	
	/**
	 * Unlike the final constants, these values are public and mutable.
	 */
	public static int FLAG_Cave = 32;
	
	public static int HallWay1 = 60;
	public static int HallWay2 = 61;
	
	public static int Red = -1;
	public static int Blue = -2;
	public static final int FLAG_HallwayIntersection = 20;
	
	public static final int FLAG_HallwayHorizontal = 21;
	public static final int FLAG_HallwayVeritcal = 22;
	
	public static final int FLAG_GrowNorth = 23;
	public static final int FLAG_GrowSouth = 24;
	public static final int FLAG_GrowWest = 25;
	public static final int FLAG_GrowEast = 26;
	
	/**
	 * Inclusive range 20 to 30, which covers the hallway and grow flags 20 to 26. For example, 26
	 * returns true and 32 returns false.
	 */
	public static boolean IsGrandHallway(int flag) {
		return flag >= FLAG_HallwayIntersection && flag  <= 30;
	}
}
