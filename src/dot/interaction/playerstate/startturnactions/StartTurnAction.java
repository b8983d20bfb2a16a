package dot.interaction.playerstate.startturnactions;

/** Processing that happens at the start of a turn. */
public interface StartTurnAction {

    /**
     * Actions communicate through the shared context, mainly by setting stopMovementProcessing.
     */
    void execute(StartTurnContext startTurnContext);
}
