package dalrovel;

import java.io.Serializable;
import java.util.Objects;

/**
 * A pair of two values. Equal when both values are equal, so it can be used as a map key or in
 * a set.
 */
public class Tuple<X, Y> implements Serializable {

	private static final long serialVersionUID = 1L;

	public X x;
	public Y y;

	public Tuple(X x, Y y) {
		this.x = x;
		this.y = y;
	}

	public static <X, Y> Tuple<X, Y> of(X x, Y y) {
		return new Tuple<>(x, y);
	}

	public Y Y() {
		return y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Tuple<?, ?> other)) {
			return false;
		}
		return Objects.equals(x, other.x) && Objects.equals(y, other.y);
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
