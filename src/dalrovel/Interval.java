/*
 * Range over comparable values where a null bound means unbounded on that side and each bound can
 * be open or closed.
 */
package dalrovel;

public class Interval<T extends Comparable<? super T>> {

  public final T from;
  public final boolean fromOpen;
  public final T to;
  public final boolean toOpen;

  public Interval(T from, boolean fromOpen, T to, boolean toOpen) {
    this.from = from;
    this.fromOpen = fromOpen;
    this.to = to;
    this.toOpen = toOpen;
  }

  public Interval(T from, T to) {
    this(from, false, to, false);
  }

  /**
   * Both bounds null, so contains returns true for any value.
   */
  public static <T extends Comparable<? super T>> Interval<T> from() {
    return new Interval<>(null, true, null, true);
  }

  public static <T extends Comparable<? super T>> Interval<T> from(T from) {
    return new Interval<>(from, false, null, true);
  }

  public Interval<T> toOpen(T to) {
    return new Interval<>(this.from, this.fromOpen, to, true);
  }

  public boolean contains(T value) {
    if (this.from != null) {
      int result = value.compareTo(this.from);
      // Open bounds exclude equality: Interval(1, 5) contains 5, but from(1).toOpen(5) does not.
      if (result < 0 || (result == 0 && this.fromOpen)) return false;
    }
    if (this.to != null) {
      int result = value.compareTo(this.to);
      if (result > 0 || (result == 0 && this.toOpen)) return false;
    }
    return true;
  }
}
