/*
 * Stores durations in nanoseconds in a fixed-size ring buffer and reports the last sample and an
 * average in milliseconds. Samples come either from start()/end() pairs or directly from add().
 * spotAt is the next write index and didLoop records that the buffer has wrapped, so count() is
 * the number of valid samples. getAverage picks one of four statistics by averageType. The sorting
 * statistics work on a reused scratch array so the ring itself keeps its order.
 */
package dalrovel;

import java.util.Arrays;

public class Timer {

	public enum AverageType {
		Mean, // Regular arithmetic average
		TrimmedMean, // Average ignoring top 25% and bottom 25%
		MedianOfMeans, // Median of the per-bin averages
		Median
	}

	public static final int DEFAULT_SAMPLE_SIZE = 200;
	public static final AverageType DEFAULT_AVERAGE_TYPE = AverageType.Mean;
	public static final int DEFAULT_FORMAT_PRECISION = 3;

	private int timerSpots;

	/**
	 * Zero means start() has not run yet, and end() records nothing then. end() leaves this value
	 * in place, so repeated end() calls each measure from the same start.
	 */
	long beginTime;
	int spotAt;
	public long[] timerEvents;
	private boolean didLoop;
	public AverageType averageType = DEFAULT_AVERAGE_TYPE;
	public int formatPrecision = DEFAULT_FORMAT_PRECISION;

	private long[] temporaryCopy;

	public Timer(int sampleSize) {
		timerSpots = sampleSize;
		timerEvents = new long[timerSpots];
		spotAt = 0;
		beginTime = 0;
	}

	public Timer() {
		this(DEFAULT_SAMPLE_SIZE);
	}

	public int count() {
		if (didLoop) {
			return timerSpots;
		} else {
			return spotAt;
		}
	}

	/**
	 * Keeps the newest min(new size, count) samples, oldest first. Example: a full ring of 4 with
	 * spotAt 1, resized to 2, copies slots 3 and then 0.
	 */
	public void setSampleSize(int sampleSize) {
		if (sampleSize == this.timerSpots) {
			return;
		}

		long[] previousEvents = this.timerEvents;
		long[] currentEvents = new long[sampleSize];

		// Copy old data to new data
		int previousCount = this.count();
		int currentCount = Math.min(sampleSize, previousCount);

		int previousSize = this.timerSpots;

		// Start reading from the last inserted value
		int previousIndex = this.spotAt;

		for (int i = 0; i < currentCount; i++) {
			int j = (previousIndex - currentCount + i + previousSize) % previousSize;
			currentEvents[i] = previousEvents[j];
		}

		this.timerSpots = sampleSize;
		this.timerEvents = currentEvents;
		this.spotAt = currentCount;
		this.didLoop = false;
		// When the copied samples fill the new ring, writing resumes at slot 0 as a wrapped
		// buffer.
		if (this.spotAt >= this.timerSpots) {
			this.spotAt = 0;
			this.didLoop = true;
		}

		// Clearing the scratch array makes it reallocate at the new capacity.
		this.temporaryCopy = null;
	}

	public void end() {
		if (beginTime == 0) {
			return;
		}
		long loopTime = System.nanoTime() - beginTime;
		timerEvents[spotAt] = loopTime;
		spotAt++;
		if (spotAt >= timerSpots) {
			spotAt = 0;
			didLoop = true;
		}
	}
	public void add(long addTime) {
		timerEvents[spotAt] = addTime;
		spotAt++;
		if (spotAt >= timerSpots) {
			spotAt = 0;
			didLoop = true;
		}
	}

	public double getLast() {
		if (spotAt == 0 && !didLoop) {
			return 0;
		} else {
			// The newest sample sits at spotAt - 1; adding timerSpots handles spotAt 0 after a
			// wrap.
			return timerEvents[(spotAt - 1 + timerSpots) % timerSpots] * 1e-6;
		}
	}

	public double getLastMs() {
		if (spotAt == 0 && !didLoop) {
			return 0;
		} else {
			return timerEvents[(spotAt - 1 + timerSpots) % timerSpots] * 1e-6;
		}
	}

	public String getLastFormatted() {
		if (spotAt == 0 && !didLoop) {
			return "";
		} else {
			return "" + Utils.round(timerEvents[(spotAt - 1 + timerSpots) % timerSpots] * 1e-6, 1);
		}
	}

	public String getAverageFormatted() {
		double avg = this.getAverage();
		return this.format(avg);
	}

	public String format(double timerAmount) {
		return SimpleDecimalFormat.formatDecimal(timerAmount, this.formatPrecision) + " ms";
	}

	/**
	 * Reading slots 0 to count-1 is valid because before a wrap the samples fill exactly those
	 * slots, and after a wrap every slot holds one.
	 */
	public double computeMean(int count) {
		long total = 0;
		for (int i = 0; i < count; i++)
			total += timerEvents[i];
		return total / (1e6 * count);
	}

	private void arrangeTemporarySortedCopy(int count) {
		if (this.temporaryCopy == null) {
			this.temporaryCopy = new long[timerSpots];
		}
		System.arraycopy(timerEvents, 0, temporaryCopy, 0, count);
		Arrays.sort(temporaryCopy, 0, count);
	}

	public double computeTrimmedMean(int count) {
		this.arrangeTemporarySortedCopy(count);

		// With count 8, the two smallest and two largest are dropped and sorted slots 2 to 5 are
		// averaged; below 4 samples nothing is trimmed.
		int from = count / 4;
		int to = count - from;
		long total = 0;

		for (int i = from; i < to; i++)
			total += temporaryCopy[i];

		double result = total / (1e6 * (to - from));

		return result;
	}

	public double computeMedianOfMeans(int count) {
		// Example: count 10 gives binSize 3, binCount 3 and remainder 1, so the bins hold 4, 3 and
		// 3 samples. Since the remainder is below binSize, which is at most binCount, every sample
		// lands in a bin. Bins follow slot order, which is not time order after a wrap.
		int binSize = Math.max(1, (int)Math.floor(Math.sqrt(count)));
		int binCount = count / binSize;
		int binRemainder = count % binSize;
		double[] means = new double[binCount];

		int index = 0;
		for (int i = 0; i < binCount; i++) {
			int currentBinSize;
			if (i < binRemainder) {
				currentBinSize = binSize + 1;
			} else {
				currentBinSize = binSize;
			}

			long total = 0;
			for (int j = 0; j < currentBinSize; j++) {
				total += timerEvents[index++];
			}
			means[i] = total / (1e6 * currentBinSize);
		}

		Arrays.sort(means);

		int middle = binCount / 2;
		double median;
		if (binCount % 2 != 0) {
			median = means[middle];
		} else {
			median = (means[middle - 1] + means[middle]) / 2.0;
		}

		return median;
	}
	
	public double computeMedian(int count) {
		this.arrangeTemporarySortedCopy(count);
		
		int middle = count / 2;
		double median;
		if (count % 2 != 0) {
			median = temporaryCopy[middle] / 1e6;
		} else {
			// For an even count the two middle values are averaged, then converted to
			// milliseconds.
			median = (temporaryCopy[middle - 1] + temporaryCopy[middle]) / 2.0 / 1e6;
		}
		
		return median;
	}

	public double getAverage() {
		int count = count();
		if (count < 1) {
			return 0.0;
		}

		double result = switch (this.averageType) {
		case Mean -> this.computeMean(count);
		case TrimmedMean -> this.computeTrimmedMean(count);
		case MedianOfMeans -> this.computeMedianOfMeans(count);
		case Median -> this.computeMedian(count);
		};

		return result;
	}

	public void start() {
		beginTime = System.nanoTime();
	}

}
