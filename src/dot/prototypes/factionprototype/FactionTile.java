/*
 * Holds one grid cell's state for three factions: an influence value that clamp keeps between 0
 * and 100, a reach value, and the cell's own coordinates. isReachLocked marks a cell whose reach
 * is set directly instead of being derived from neighbours.
 */
package dot.prototypes.factionprototype;

public class FactionTile
	{
	public short faction1Id;
	public float faction1Influence;
	public float faction1Reach;

	public short faction2Id;
	public float faction2Influence;
	public float faction2Reach;

	public short faction3Id;
	public float faction3Influence;
	public float faction3Reach;

	public boolean isReachLocked;

	public int x;
	public int y;
	//--------------------------------------------------------------------------------------
	public FactionTile(final int x,final int y)
		{
		this.x = x;
		this.y = y;
		}
	//--------------------------------------------------------------------------------------
	public boolean hasInfluence()
		{
		// True when any faction's value is nonzero, negative values included, so it is only a
		// reliable emptiness test after clamp.
		if (faction1Influence != 0) { return true; }
		if (faction2Influence != 0) { return true; }
		if (faction3Influence != 0) { return true; }
		return false;
		}
	//--------------------------------------------------------------------------------------
	public void clamp()
		{
		if (faction1Influence < 0) { faction1Influence = 0; }
		if (faction2Influence < 0) { faction2Influence = 0; }
		if (faction3Influence < 0) { faction3Influence = 0; }

		if (faction1Influence > 100) { faction1Influence = 100; }
		if (faction2Influence > 100) { faction2Influence = 100; }
		if (faction3Influence > 100) { faction3Influence = 100; }
		}
	//--------------------------------------------------------------------------------------
	}
