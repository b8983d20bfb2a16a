package dot.behavior.action;

/**
 * RuleSet stops a rule's remaining actions on PerformedAndTurnEnded. It treats NotPerformed as
 * failure only for rules marked continueIfActionsSucceed.
 */
public enum ActionResult {
    Performed,      //An action was performed
    NotPerformed,   //No action was performed
    PerformedAndTurnEnded   //The action was performed, and it completed the turn.
}
