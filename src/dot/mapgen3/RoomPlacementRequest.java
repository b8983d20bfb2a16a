/*
 * Pairs a room decorator with its weights. calculatedWeight stays 0 until a caller sets it.
 */
package dot.mapgen3;

import dot.mapgen3.rooms.dungeon.RoomDecorator;

public class RoomPlacementRequest {

	public final RoomDecorator decorator;
	public double weight;
	public double avoidanceWeight;
	public double calculatedWeight;
	public RoomPlacementRequest(RoomDecorator decorator, double avoidanceWeight, double weight) {
		this.decorator = decorator;
		this.weight = weight;
		this.avoidanceWeight = avoidanceWeight;
	}

	
	
}
