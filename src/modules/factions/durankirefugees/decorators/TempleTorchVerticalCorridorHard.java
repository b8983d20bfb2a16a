/*
 * Hard vertical corridor with height bounds 3 and 5 and creature groups drawn only from null_
 * creatures.
 */
package modules.factions.durankirefugees.decorators;

public class TempleTorchVerticalCorridorHard extends TempleTorchVerticalCorridor {
    private static final long serialVersionUID = 1736059927770887294L;

    public TempleTorchVerticalCorridorHard() {
        super("hard", 3, 5, creatures());
    }

    /**
     * Every row holds at least one bouncer or champion, with up to three creatures per group.
     */
    private static String[][] creatures() {
        String[][] creatures = new String[5][];
        creatures[0] = new String[] { "null_bouncer" };
        creatures[1] = new String[] { "null_champion" };
        creatures[2] = new String[] { "null_bouncer", "null_defender", "null_flyer" };
        creatures[3] = new String[] { "null_champion", "null_defender", "null_flyer" };
        creatures[4] = new String[] { "null_bouncer", "null_champion" };
        return creatures;
    }
}
