/*
 * Result for a chain step that completes at once: isFinished always returns true.
 */
package dot.chaining.results;

public class SimpleChainItemResult implements ChainItemResult {
    public SimpleChainItemResult(){ }
    @Override
    public boolean isFinished() {
        return true;
    }
}
