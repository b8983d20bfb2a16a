/*
 * Splits itemCount items among keys in proportion to their weights, with random spread. Each key
 * first gets a count drawn by Utils.randNormalized around its expected share, using the square
 * root of that share as the deviation, and rounded by Utils.weightedRound. The counts are then
 * moved one item at a time until they sum exactly to itemCount. selectKeyForAdjustment picks each
 * key to move at random, favoring the keys furthest below their share when adding and furthest
 * above it when removing.
 */
package dalrovel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeightedListDistributor {
	public <T> Map<T, Integer> distributeTypes(Map<T, Double> weights, int itemCount) {
		double totalWeight = weights.values().stream().mapToDouble(Double::doubleValue).sum();
		Map<T, Integer> distribution = new HashMap<>();

		double totalRandomizedCount = 0;
		for (Map.Entry<T, Double> entry : weights.entrySet()) {
			T key = entry.getKey();
			double relativeWeight = entry.getValue() / totalWeight;
			// Example: weights A=3 and B=1 with 8 items give expected counts 6 and 2, with spreads
			// of about 2.45 and 1.41.
			double expectedCount = relativeWeight * itemCount;

			double standardDeviation = Math.sqrt(expectedCount);
			double randomizedCount = Utils.randNormalized(standardDeviation, expectedCount);

			int count = Utils.weightedRound(randomizedCount);

			distribution.put(key, count);
			totalRandomizedCount += count;
		}

		while (totalRandomizedCount < itemCount) {
			T selectedKey = selectKeyForAdjustment(weights, distribution, true);
			distribution.put(selectedKey, distribution.get(selectedKey) + 1);
			totalRandomizedCount++;
		}

		while (totalRandomizedCount > itemCount) {
			T selectedKey = selectKeyForAdjustment(weights, distribution, false);
			distribution.put(selectedKey, distribution.get(selectedKey) - 1);
			totalRandomizedCount--;
		}

		return distribution;
	}

	private <T> T selectKeyForAdjustment(Map<T, Double> weights, Map<T, Integer> distribution, boolean isUnder) {
		List<T> keysList = new ArrayList<>(weights.keySet());
		List<Double> adjustmentProbabilities = new ArrayList<>();
		double totalWeight = weights.values().stream().mapToDouble(Double::doubleValue).sum();
		double totalDifference = 0;

		for (T key : keysList) {
			double relativeWeight = weights.get(key) / totalWeight;
			// The expected share uses the current total of the distribution, not itemCount.
			double expectedCount = relativeWeight * distribution.values().stream().mapToInt(Integer::intValue).sum();
			double difference = distribution.get(key) - expectedCount;
			if (isUnder) {
				difference = -difference;
			}
			difference = Math.max(0, difference);
			adjustmentProbabilities.add(difference);
			totalDifference += difference;
		}

		// Weighted random selection
		double r = Math.random() * totalDifference;
		for (int i = 0; i < keysList.size(); i++) {
			r -= adjustmentProbabilities.get(i);
			if (r <= 0) {
				return keysList.get(i);
			}
		}

		// Default fallback (should not usually be reached)
		return keysList.get(keysList.size() - 1);
	}
}
