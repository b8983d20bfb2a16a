package dalrovel;

import dot.GameContextService;

import java.io.Serializable;

/**
 * Serializable, so implementations and anything they capture must be serializable as well.
 */
public interface ICondition extends Serializable {
  /**
   * Tests whether a condition is true.
   */
  boolean test(GameContextService contextService);
}
