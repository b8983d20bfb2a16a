/*
 * Modes an agent's update records: wandering, attacking units or cities, and patrolling.
 */
package dot.prototypes.factionprototype2;

public enum FactionAgentState
	{
	Wander,
	AttackArmy,
	AttackCity,
	Patrol
	}
