package dot.loading.xml.overworldEvents;

import java.io.Serializable;

/**
 * Weighting over a range of danger levels, minimum inclusive, maximum exclusive; -1 leaves a side
 * unbounded. Primitive, so a missing value reads as 0.
 */
public class OverworldEventModifierXml implements Serializable {
	private static final long serialVersionUID = -8769384848398521969L;

	public int minimumDangerLevel;
	public int maximumDangerLevel;
	public double weighting;
}
