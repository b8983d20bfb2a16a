/*
 * Chain step result that counts as finished whenever its condition holds against the shared game
 * context.
 */
package dot.chaining.results;

import dot.GameContextService;

import dalrovel.ICondition;

public class WaitForConditionItemResult implements ChainItemResult {
    private final ICondition condition;
    public WaitForConditionItemResult(ICondition condition){
        this.condition = condition;
    }

    @Override
    public boolean isFinished() {
        // The condition is tested again on each poll, so completion can go back to false if game
        // state changes.
        GameContextService context = GameContextService.serviceLocator;
        return condition.test(context);
    }
}
