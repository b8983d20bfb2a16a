/*
 * Which side gets the ogre closet, or a rule for picking it.
 */
package modules.factions.durankirefugees.decorators;

public enum TempleTreasureTrapDoor {
    Neither,
    Random_MayBeNeither,
    Random,
    Left,
    Right;
}
