/*
 * Hard horizontal variant: 3 to 5 groups, a broken-conduit limit of 0, and a single one-creature
 * group, so a null_bouncer is placed every time.
 */
package modules.factions.durankirefugees.decorators;

public class TempleEssenceConduitHorizontalCorridorHard extends TempleEssenceConduitHorizontalCorridor
{
	private static final long serialVersionUID = 7131426312491287032L;
	
	public TempleEssenceConduitHorizontalCorridorHard()
	{
		super("hard", 3, 5, 0, new String[][] {{"null_bouncer"}});
	}
}
