/*
 * Carries the player's stealth and a viewer's alignment data into target checks, and returns the
 * distances of the last accepted target.
 */
package dot.lineofsight.world;

import dot.data.alignment.AlignmentData;

public class LineOfSightCache
{
	public LineOfSightCache(final double playerStealth, final AlignmentData myAlignments)
	{
		this.playerStealth = playerStealth;
		this.myAlignments = myAlignments;
	}
	public double playerStealth;
	public AlignmentData myAlignments;
	public double lastDistance;
	public double lastCompareDistance;
}
