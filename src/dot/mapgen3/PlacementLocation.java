/*
 * Names where a feature goes inside a room and gives helpers to pick a random edge or mirror a
 * location left to right.
 */
package dot.mapgen3;

import dalrovel.Utils;

public enum PlacementLocation {
	
	@Deprecated East,
	@Deprecated North,
	
	NorthFitted,
	SouthFitted,
	WestFitted,
	EastFitted,

	NorthFittedStrict,
	SouthFittedStrict,
	WestFittedStrict,
	EastFittedStrict,

	
	NorthEdge,
	EastEdge,
	SouthEdge,
	WestEdge,
	
	Center,
	ExactCenter,
	
	Exact,
	;
	
	public static PlacementLocation RandomEdge() {
		// Rolls 2, 3 and 4 give East, South and West; any other roll gives North.
		int roll = Utils.randInt(1, 4);
		if (roll == 2) return EastEdge;
		if (roll == 3) return SouthEdge;
		if (roll == 4) return WestEdge;
		return NorthEdge;
	}

	public static PlacementLocation mirrorHorizontally(PlacementLocation location) {
		// Swaps each east and west variant. Deprecated East maps to NorthFitted. North, South,
		// centre, exact and null come back unchanged.
		PlacementLocation mirroredLocation = switch (location) {
			case PlacementLocation.East -> NorthFitted;
			case PlacementLocation.EastFitted -> WestFitted;
			case PlacementLocation.WestFitted -> EastFitted;
			case PlacementLocation.WestFittedStrict -> EastFittedStrict;
			case PlacementLocation.EastFittedStrict -> WestFittedStrict;
			case PlacementLocation.EastEdge -> WestEdge;
			case PlacementLocation.WestEdge -> EastEdge;
			case null, default -> location;
		};

		return mirroredLocation;
	}
}
