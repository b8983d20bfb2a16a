/*
 * Base for conditions built from two operand conditions, stored for subclasses to combine.
 */
package dalrovel.logic;

public abstract class CompositeCondition implements Condition
{
  protected Condition left, right;

  public CompositeCondition(Condition left, Condition right)
  {
    this.left = left;
    this.right = right;
  }
}
