package dalrovel.rand;

import dalrovel.Utils;

/**
 * Boolean form of ChancePicker. Each next() claims the slice from the current consumed value up to
 * consumed plus chance.
 */
public class ChanceRange {
	private final double roll;
	private double consumed = 0d;
	private boolean matched = false;

	/**
	 * rolls random value from 0.0 to 1.0 which is then shared with all checks
	 */
	public ChanceRange() {
		this(Utils.randDouble());
	}

	/**
	 * allows for a shared roll. use getRoll() of another ChanceRange and test
	 * with a new ChanceRange object
	 */
	public ChanceRange(double roll) {
		this.roll = roll;
	}

	/**
	 * a chance from 0.0 to 1.0 probability space. returns true if matched. you
	 * should use contiguous chance ranges so use it like this, instead of as
	 * isolated events with separate rolls for each:<br>
	 *
	 * <pre>
	 * ChanceRange ch = new ChanceRange();
	 * if (ch.next(0.10)) {
	 * &nbsp;&nbsp;&nbsp;&nbsp;// 10% chance runs here
	 * } else if (ch.next(0.20)) {
	 * &nbsp;&nbsp;&nbsp;&nbsp;// 20% chance runs here
	 * } else {
	 * &nbsp;&nbsp;&nbsp;&nbsp;// remaining 70% runs here
	 * }
	 * </pre>
	 *
	 * <b>note that if the split range doesn't continue to end with next()
	 * check, you will get a dead zone at the end that none of the splits match.
	 * rejection sampling will not help with it. use remaining() for the
	 * leftovers instead if you don't want other splits.</b>
	 *
	 * @param chance chance should be in the probability space less than 1.0,
	 * because only remaining() can possibly go up to the top
	 */
	public boolean next(double chance) {
		// Once one check has matched, every later next() and remaining() returns false, so only
		// one branch runs.
		if (matched)
			return false;
		final double start = consumed;
		// consumed grows even when the check misses. So with 0.10 then 0.20, the second check
		// covers 0.10 up to 0.30.
		consumed += chance;
		if (roll >= start && roll < consumed) {
			matched = true;
			return true;
		}
		return false;
	}

	/**
	 * select the remaining weight. NOTE: if this is not the last chance, use
	 * next() for all but this.
	 *
	 * @return true if no earlier chance has matched
	 */
	public boolean remaining() {
		if (matched)
			return false;
		// Takes whatever range is left without looking at consumed, so it always matches unless an
		// earlier check did.
		matched = true;
		return true;
	}

	/**
	 * this allows for two or more chance ranges with the same value
	 *
	 * @return the random roll that this object is testing against
	 */
	public double getRoll() {
		return roll;
	}
}
