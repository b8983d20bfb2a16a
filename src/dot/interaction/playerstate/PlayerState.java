package dot.interaction.playerstate;

/**
 * setState toggles input per value. Only Waiting enables movement and highlighting. Only Waiting
 * and PlayerWaitingForTarget enable ability interaction. PlayerMesmerized toggles nothing.
 */
public enum PlayerState {
    /**
     * Game is looking for the player to provide movement or targeting input
     */
    Waiting,
    /**
     * Player has specified an ability or other targeting action and the game is looking for them to
     * provide an appropriate input. Movement is disabled but ability interaction stays enabled.
     */
    PlayerWaitingForTarget,
    /**
     * Player has entered an input that will cause them to move. Player control is disabled in this state.
     */
    PlayerMoving,
    /**
     * Player has been made mesmerized and is moving toward another entity
     */
    PlayerMesmerized,
    /**
     * The player has specified an attack and the service is waiting for combat calculations to complete.
     */
    PlayerAttacking,
    /**
     * The player's turn has ended and all associated effects are processing while being locked out of
     * controlling the player or interacting with the map.
     */
    PlayerTurnCleanup,
    /**
     * The player's turn has ended and the game is simulating a period where player input is not accepted.
     * Entities are moving and enemies are processing.
     */
    World,
    /**
     * Game has been simulating entity turns but is processing actions that should happen after that.
     */
    WorldCleanup,
    /**
     * This state is set when the map editor is in use. Player actions are suspended.
     */
    MapEdit,
    /**
     * This state is set when a cut scene is active
     */
    CutScene,
}
