/*
 * Chooses whether processBatch starts queued entities together or one at a time.
 */
package dot.interaction.processEnemyTurns;

public enum ProcessTurnsMode {
    SimultaneousTurns,
    SequentialTurns
}
