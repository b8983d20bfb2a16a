/*
 * The states an agent's rule set can be in, which Conditions compares against getCurrentState().
 */
package dot.prototypes.factionprototype4;

public enum AgentState
{
    Wander,
    AttackArmy,
    AttackCity,
    BuildFort,
    Defend,
    Patrol,
    Invade
}
