/*
 * Easy horizontal variant: 3 to 5 groups, a broken-conduit limit of 1, and no creatures.
 */
package modules.factions.durankirefugees.decorators;

public class TempleEssenceConduitHorizontalCorridorEasy extends TempleEssenceConduitHorizontalCorridor
{
	private static final long serialVersionUID = -8028579501218183513L;
	
	public TempleEssenceConduitHorizontalCorridorEasy()
	{
		super("easy", 3, 5, 1, null);
	}
}
