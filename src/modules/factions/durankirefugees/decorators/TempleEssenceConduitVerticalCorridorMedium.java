/*
 * Medium vertical variant: 3 to 4 groups, a broken-conduit limit of 1, and one of three creature
 * pairs.
 */
package modules.factions.durankirefugees.decorators;

public class TempleEssenceConduitVerticalCorridorMedium extends TempleEssenceConduitVerticalCorridor
{
	private static final long serialVersionUID = -2867675902201219528L;
	
	public TempleEssenceConduitVerticalCorridorMedium()
	{
		super("medium", 3, 4, 1, creatures());
	}
	
	/**
	 * Builds the three alternative pairs. _apply places every creature of one randomly chosen
	 * pair.
	 */
	private static String[][] creatures()
	{
		String[][] creatures = new String[3][];
		
		creatures[0] = new String[] {"null_defender", "null_defender"};
		creatures[1] = new String[] {"null_defender", "null_bungler"};
		creatures[2] = new String[] {"null_flyer", "null_flyer"};
		
		return creatures;
	}
}
