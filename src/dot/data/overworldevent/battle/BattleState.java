/*
 * Battle progress; the update commands read InBattle at cleanup time as the player having fled.
 */
package dot.data.overworldevent.battle;

public enum BattleState {
	None,
	InBattle,
	Victory
}
