/*
 * Easy vertical corridor with height bounds 2 and 4 and a creature table of small animals.
 */
package modules.factions.durankirefugees.decorators;

public class TempleTorchVerticalCorridorEasy extends TempleTorchVerticalCorridor {

    private static final long serialVersionUID = 1309479067640705022L;

    public TempleTorchVerticalCorridorEasy() {
        super("easy", 2, 4, creatures());
    }

    /**
     * The empty first row is a valid pick that spawns nothing, since the parent loops over zero
     * names.
     */
    private static String[][] creatures() {
        String[][] creatures = new String[5][];
        creatures[0] = new String[] {};
        creatures[1] = new String[] { "vine_snake" };
        creatures[2] = new String[] { "vine_snake", "vine_snake" };
        creatures[3] = new String[] { "centipede", "centipede" };
        creatures[4] = new String[] { "iguana" };
        return creatures;
    }
}
