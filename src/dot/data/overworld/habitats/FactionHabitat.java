package dot.data.overworld.habitats;

import java.io.Serializable;

/**
 * A structural descriptor of a faction's influence. No basic information is stored, only generation or interaction descriptor info.
 */
public class FactionHabitat implements Serializable {
	/**
	 * Holds only a location key. PlacedFactionHabitat holds the resolved placement reference
	 * instead.
	 */
	private static final long serialVersionUID = 4376244063520747418L;

	public String placementLocationKey;
	public int influenceWeight;
}
