/*
 * Carries the outcome of one start-turn step: whether to halt the remaining steps, and an optional
 * player state to apply. Its four factories cover each combination of stop versus continue, with
 * or without a new state.
 */
package dot.interaction.playerstate.startturnactions;

import dot.interaction.playerstate.PlayerState;

public class StartTurnActionResult {

    /**
     * If true, stop processing further actions.
     */
    public boolean stopProcessingActions;

    /**
     * If not null, then set the player state to this.
     */
    public PlayerState outputState;

    /**
     * The given state is stored as the output, so passing the current state stops processing while
     * keeping the player where they are.
     */
    public static StartTurnActionResult stopProcessing(PlayerState inputAndOutputState) {
        var result = new StartTurnActionResult();
        result.stopProcessingActions = true;
        result.outputState = inputAndOutputState;
        return result;
    }

    public static StartTurnActionResult stopProcessing() {
        var result = new StartTurnActionResult();
        result.stopProcessingActions = true;
        result.outputState = null;
        return result;
    }

    public static StartTurnActionResult continueProcessing(PlayerState outputState) {
        var result = new StartTurnActionResult();
        result.stopProcessingActions = false;
        result.outputState = outputState;
        return result;
    }

    public static StartTurnActionResult continueProcessing() {
        var result = new StartTurnActionResult();
        result.stopProcessingActions = false;
        result.outputState = null;
        return result;
    }
}
