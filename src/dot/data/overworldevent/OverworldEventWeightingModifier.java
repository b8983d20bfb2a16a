/*
 * A weighting value tied to an integer range given by minimum and maximum.
 */
package dot.data.overworldevent;

public class OverworldEventWeightingModifier {
	public double weighting;
	//Inclusive
	public int minimum;
	//Exclusive
	public int maximum;
}
