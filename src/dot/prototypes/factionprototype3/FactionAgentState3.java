/*
 * Behaviour modes that FactionAgent3.update branches on and switches between.
 */
package dot.prototypes.factionprototype3;

public enum FactionAgentState3 {
    Wander,
    AttackArmy,
    AttackCity,
    BuildFort,
    Defend,
    Patrol
}
