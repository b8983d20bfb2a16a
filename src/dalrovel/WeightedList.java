package dalrovel;

import java.util.ArrayList;

public class WeightedList<X> {
	/**
	 * A weight of -1 means "1 minus the sum of the other weights", so the other weights are
	 * expected to sum to at most 1.
	 */
	public static final double WeightedSelectRemainder = -1;

	// Each option is a (value, weight) tuple
	private final ArrayList<Tuple<X, Double>> options;

	public WeightedList() {
		options = new ArrayList<>();
	}

	public void add(Double weight, X value) {
		options.add(new Tuple<>(value, weight));
	}

	// Add int or Integer weights, for convenience.
	public void add(Integer weight, X value) {
		options.add(new Tuple<>(value, weight.doubleValue()));
	}

	// Reverse the parameter order
	public void add(X value, Double weight) {
		options.add(new Tuple<>(value, weight));
	}

	public X select() {
		double totalWeight = 0.0;
		for (Tuple<X, Double> entry : options) {
			if (entry.y != WeightedList.WeightedSelectRemainder) {
				totalWeight += entry.y.doubleValue();
			}
		}

		// Get the potential "remainder" out of the list...
		double remainderWeight = 0.0;
		double eachRemainder = 1.0 - totalWeight;
		for (Tuple<X, Double> entry : options) {
			if (entry.y == WeightedList.WeightedSelectRemainder) {
				// The sentinel stays in place, so each select() call recomputes this weight.
				remainderWeight += eachRemainder;
			}
		}
		totalWeight += remainderWeight;

		// Select random weight within the available weight (float within range-0 through weight-max)
		double randomValue = Utils.randDouble(0, totalWeight);
		double accumulatedWeight = 0;
		
		for (int i = 0; i < options.size(); i++) {
			double weight = options.get(i).y;
			accumulatedWeight += (weight == WeightedList.WeightedSelectRemainder) ? eachRemainder : weight;
			if (accumulatedWeight >= randomValue) {
				return options.get(i).x;
			}
		}

		return null;
	}

	public void addNullRemainder() {
		this.add(null, WeightedList.WeightedSelectRemainder);
	}
}
