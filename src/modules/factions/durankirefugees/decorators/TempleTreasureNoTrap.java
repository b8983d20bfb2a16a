/*
 * Treasure room with no ogre closet; Neither skips the closet, so no creatures spawn.
 */
package modules.factions.durankirefugees.decorators;

public class TempleTreasureNoTrap extends TempleTreasureTrap {

    private static final long serialVersionUID = 3094511999730418952L;

    public TempleTreasureNoTrap() {
        super("no", TempleTreasureTrapDoor.Neither, null);
    }
}
