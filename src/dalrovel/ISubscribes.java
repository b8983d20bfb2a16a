package dalrovel;

import java.io.Serializable;

/**
 * Serializable. subscribe takes no dispatcher, so each implementation decides which one it uses.
 */
public interface ISubscribes extends Serializable {
  /**
   * Subscribes to the event dispatcher.
   * TODO: Allow interface to pass an eventDispatcher
   */
  void subscribe();
}
