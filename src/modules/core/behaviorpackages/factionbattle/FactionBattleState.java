/*
 * Holds the state name under which the battle rule runs.
 */
package modules.core.behaviorpackages.factionbattle;

public class FactionBattleState
{
    public static final String Battle = "battle";
}
