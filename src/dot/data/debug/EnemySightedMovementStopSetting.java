/*
 * Choices stored in the GameSettings enemy-sighted halting fields, normal and forced.
 */
package dot.data.debug;

public enum EnemySightedMovementStopSetting {
	AnyEnemy,
	EnemiesHigherLevel,
	DoNotStop
}
