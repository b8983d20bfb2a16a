/*
 * Every accessor defaults to null, so implementers override only what they supply.
 */
package dalrovel;

public interface IDependencySortable<K, P extends Comparable<P>> {
  default K getDependencyKey() {
    return null;
  }

  default K[] getDependencies() {
    return null;
  }

  default P getPriority() {
    return null;
  }
}
