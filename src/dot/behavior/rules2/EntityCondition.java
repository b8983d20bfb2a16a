/*
 * Serializable entity-and-service test that a rule needs to pass.
 */
package dot.behavior.rules2;

import java.io.Serializable;

public interface EntityCondition<T, C, S> extends Serializable
{
	boolean test(T entity, C service);
}
