/*
 * Callback that turns a placeholder's parsed params into replacement text.
 */
package dot.data.dynamicvalues;

import dalrovel.Params;

@FunctionalInterface
public interface ValueResolver {
    String resolve(Params params);
}
