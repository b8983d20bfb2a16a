/*
 * Reasons a player's turn ends; ending with Door delays the turn-complete event by 250 ms.
 */
package dot.interaction.playerstate;

public enum EndTurnReason {
    Movement, OverworldMovement, Rest, Attack, Door, Standard,
    Ability
}
