package dalrovel;

import java.io.Serializable;

/**
 * Run by GameManager on its loop thread; an exception thrown here is logged there and later
 * commands still run.
 */
public interface ICommand extends Serializable {
  /**
   * Should never allow exceptions to bubble up
   */
  void execute();
}
