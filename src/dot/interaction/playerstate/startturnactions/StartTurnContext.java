package dot.interaction.playerstate.startturnactions;

import dalrovel.pathfinding.Path;

/**
 * One instance is shared by all actions of a turn, so flags set by earlier actions affect later
 * ones.
 */
public class StartTurnContext {

    /** When true, the remaining movement handling for this turn is skipped. */
    public boolean stopMovementProcessing;

    /** Whether the player can see enemies that halt movement. */
    public boolean canSeeHaltingEnemies;

    /** The next step of the player's current path, or null if there is none. */
    public Path.Step nextPathStep;
}
