package dalrovel;

/**
 *
 * @param <T> Any type
 */
public interface ICommandValue<T> {
  /**
   * Should never allow exceptions to bubble up
   */
  void execute(T value);
}
