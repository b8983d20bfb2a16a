/*
 * Wraps another condition and negates its result; Rule.andNot uses it to require that a condition
 * fails.
 */
package dot.behavior.rules2;

public class ReverseCondition<T, C, S> implements EntityCondition<T, C, S>
{
	private static final long serialVersionUID = 5162404627895732191L;
	private final EntityCondition<T, C, S> condition;

	public ReverseCondition(EntityCondition<T, C, S> condition)
	{
		this.condition = condition;
	}

	@Override
	public boolean test(T entity, C service)
	{
		boolean value = condition.test(entity, service);
		return !value;
	}
}
