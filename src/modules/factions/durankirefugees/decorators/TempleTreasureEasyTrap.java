/*
 * Treasure trap whose closet side is rolled at random and holds three null_defender creatures
 * rather than the default group.
 */
package modules.factions.durankirefugees.decorators;

public class TempleTreasureEasyTrap extends TempleTreasureTrap {

    private static final long serialVersionUID = 4010692494036871280L;

    public TempleTreasureEasyTrap() {
        super("easy",
                TempleTreasureTrapDoor.Random,
                new String[] { "null_defender", "null_defender", "null_defender" });
    }
}
