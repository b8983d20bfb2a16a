/*
 * Contract a chain step returns so its caller can poll for completion.
 */
package dot.chaining.results;

public interface ChainItemResult {
    boolean isFinished();
}
