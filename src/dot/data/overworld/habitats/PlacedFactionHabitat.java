package dot.data.overworld.habitats;

import dot.data.overworld.LocationPlacementReference;

import java.io.Serializable;

/**
 * A structural descriptor of a faction's influence. No basic information is stored, only generation or interaction descriptor info.
 * This version is after the NPCs and areas have been generated, therefore we can place the influence.
 */
public class PlacedFactionHabitat implements Serializable {
	private static final long serialVersionUID = 4376244063520747418L;

	public int influenceWeight=0;
	public int factionId=0;
	public LocationPlacementReference placementReference;

	/**
	 * This is the only constructor, so the zero defaults above are always overwritten and every
	 * instance gets all three values from the caller.
	 */
	public PlacedFactionHabitat(int factionId, int influenceWeight, LocationPlacementReference placementReference) {
		this.factionId = factionId;
		this.influenceWeight = influenceWeight;
		this.placementReference = placementReference;
	}
}
