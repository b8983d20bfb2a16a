/*
 * Advances state by one step of the given elapsed delta.
 */
package dalrovel;

public interface IUpdater {
  void update(double delta);
}
