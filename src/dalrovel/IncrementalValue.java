/*
 * Keeps a running total, count, extremes, mean and second moment, updated one sample at a time
 * without storing samples.
 */
package dalrovel;

public class IncrementalValue {
  public double total = 0;
  // TODO: Could be integers. min could be Integer.MAX_VALUE if appropriate
  public double count = 0;
  /**
   * These start at the extremes so the first sample sets both min and max.
   */
  public double min = Double.MAX_VALUE;
  public double max = -Double.MAX_VALUE;
  public double mean = 0;
  public double moment2 = 0;

  public void aggregate(double value) {
    this.total += value;
    this.count++;
    this.min = Math.min(min, value);
    this.max = Math.max(max, value);

    // NOTE: Incrementally compute mean and variance, this is error-resistant for large moment calculation
    double delta = value - this.mean;
    // Running update: for samples 2 then 4, mean goes 2 then 3 and moment2 goes 0 then 2·1 = 2;
    // moment2 divided by count gives variance 1.
    this.mean = this.mean + delta / this.count;
    double delta2 = value - this.mean;
    this.moment2 = this.moment2 + delta * delta2;
  }

  public void aggregate(double value, double rate, double interval) {
    this.total += value;
    this.count += interval;
    this.min = Math.min(min, rate);
    this.max = Math.max(max, rate);

    double delta = rate - this.mean;
    // Interval acts as a weight: count sums intervals, while min, max and mean track rates and
    // total sums values.
    this.mean = this.mean + delta * interval / this.count;
    double delta2 = rate - this.mean;
    this.moment2 = this.moment2 + delta * delta2 * interval;
  }

  public void aggregateRate(double rate, double interval) {
    double value = rate * interval;
    this.aggregate(value, rate, interval);
  }

  public void aggregateValue(double value, double interval) {
    // A zero interval makes the rate infinite or NaN.
    double rate = value / interval;
    this.aggregate(value, rate, interval);
  }

  public void clear() {
    this.total = 0;
    this.count = 0;
    this.min = Double.MAX_VALUE;
    this.max = -Double.MAX_VALUE;
    this.mean = 0;
    this.moment2 = 0;
  }
}
