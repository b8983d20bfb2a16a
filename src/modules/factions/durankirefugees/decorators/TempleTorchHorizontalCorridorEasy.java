/*
 * Configures the horizontal torch corridor with width bounds 2 and 4 and five creature groups, of
 * which the parent places one picked by randInt.
 */
package modules.factions.durankirefugees.decorators;

public class TempleTorchHorizontalCorridorEasy extends TempleTorchHorizontalCorridor {

	private static final long serialVersionUID = -2091979621948400851L;

	public TempleTorchHorizontalCorridorEasy() {
		super("temple_torch_horizontal_corridor_easy", 2, 4, creatures());
	}

	private static String[][] creatures() {
        // Group 0 is empty, so one of the five picks places no creatures.
        String[][] creatures = new String[5][];
        creatures[0] = new String[] { };
        creatures[1] = new String[] { "vine_snake" };
        creatures[2] = new String[] { "vine_snake", "vine_snake" };
        creatures[3] = new String[] { "centipede", "centipede" };
        creatures[4] = new String[] { "iguana" };
		return creatures;
	}
	
}
