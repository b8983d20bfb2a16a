/*
 * Medium variant of the torch horizontal corridor: passes its key, the numbers 3 and 5 and a table
 * of five creature groups to the parent constructor.
 */
package modules.factions.durankirefugees.decorators;

public class TempleTorchHorizontalCorridorMedium extends TempleTorchHorizontalCorridor {
    private static final long serialVersionUID = -7960459635314263523L;

    public TempleTorchHorizontalCorridorMedium() {
        super("temple_torch_horizontal_corridor_medium", 3, 5, creatures());
    }

    /**
     * Builds the creature table with one row per possible group; each row mixes defenders, flyers
     * and bouncers, one to three creatures long.
     */
    private static String[][] creatures() {
        String[][] creatures = new String[5][];
        creatures[0] = new String[] { "null_defender", "null_defender" };
        creatures[1] = new String[] { "null_flyer", "null_flyer" };
        creatures[2] = new String[] { "null_defender", "null_flyer" };
        creatures[3] = new String[] { "null_bouncer" };
        creatures[4] = new String[] { "null_defender", "null_flyer", "null_bouncer" };
        return creatures;
    }
}
