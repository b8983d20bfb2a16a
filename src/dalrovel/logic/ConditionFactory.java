/*
 * Creates a Condition from one string value.
 */
package dalrovel.logic;

public interface ConditionFactory
{
  Condition create(String value);
}
