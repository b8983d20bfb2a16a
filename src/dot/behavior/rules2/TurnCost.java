/*
 * Computes the value Rule.getCost returns for a rule that ends the turn.
 */
package dot.behavior.rules2;

import java.io.Serializable;

public interface TurnCost<T, C, S> extends Serializable
{
	int get(T entity, C service);
}
