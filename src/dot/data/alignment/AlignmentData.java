package dot.data.alignment;

import dot.data.StatModifierType;

public class AlignmentData
{
	public byte id;
	public int factionId;
	public String name;
	public String key;
	
	public static int MAX_ALIGNMENTS = 40;
	public boolean[] alignmentPeace;
	
	// Whether it is considered an attack to kill units that use magic
	public boolean attackMagicUsers = false;
	
	public StatModifierType attackStat;
	
	public AlignmentData()
	{
		// The array is sized once from MAX_ALIGNMENTS, so later changes to that value do not
		// resize existing arrays.
		alignmentPeace = new boolean[AlignmentData.MAX_ALIGNMENTS];
	}
}
