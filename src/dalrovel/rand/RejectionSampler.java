package dalrovel.rand;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Supplier;

/** a rejection sampler class where you give it a function that returns the
 * next random value. it will simply ask it again until it gets a unique value.
 * if no unique value can be found anymore, it falls back to plainly returning
 * the next value of the function. */
public class RejectionSampler<T> {
	private Supplier<T> sampler = null;
	/**
	 * Values handed out since the last reset. Null means uniqueness has been given up.
	 */
	private HashSet<T> already = new HashSet<>();

	/** samples unique values from the given supplier */
	public RejectionSampler(Supplier<T> sampler) {
		this.sampler = sampler;
	}

	/** the provided array is treated as immutable. consider all contained T to be
	 * the possible choices for sample() */
	public RejectionSampler(T[] array) {
		sampler = () -> Utils.randomItem(array);
	}

	/** the provided ArrayList is treated as immutable. consider all contained T
	 * to be the possible choices for sample() */
	public RejectionSampler(ArrayList<T> list) {
		sampler = () -> Utils.randomItem(list);
	}

	public T sample() {
		if (already == null) {
			// this is not a rejection sampler anymore. it simply boils down to
			// calling the sampler and returning its next T result
			return sampler.get();
		}
		// A null result counts as no unseen value being found, so a supplier that itself returns
		// null ends up on the same path.
		T result = Utils.randomItemUnique(sampler, already);
		if (result != null) {
			already.add(result);
			return result;
		}
		// no new unique item was found
		assert(false);
		// Dropping the set switches to plain sampling until reset(), so values can repeat from
		// here on.
		already = null;
		return sampler.get();
	}

	/**
	 * Clearing the set lets values that were already returned come up again.
	 */
	public void reset() {
		if (already == null) {
			// is going to get a new already
			already = new HashSet<>();
			return;
		}
		//is going to reset the old one
		already.clear();
	}
}
