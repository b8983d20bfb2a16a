package dot.loading.xml.overworldEvents;

import java.io.Serializable;

/**
 * Weighting over a range of faction influence, minimum inclusive, maximum exclusive; -1 leaves a
 * side unbounded. Primitive, so a missing value reads as 0.
 */
public class OverworldFactionEventModifierXml implements Serializable {
	private static final long serialVersionUID = -473083746422043057L;

	public int minimumFactionInfluence;
	public int maximumFactionInfluence;
	public double weighting;
}
