/*
 * Accumulates frame and garbage-collection statistics: frame adds each frame's nanoseconds to the
 * totals and feeds seconds to frameTime, while gc feeds durations and freed memory per interval
 * into the IncrementalValue fields.
 */
package dalrovel;

public class PerformanceValues {
	
	public long elapsedTime;
	public int frameCount;
	public final IncrementalValue frameTime;
	
	public int gcCount;
	public long lastGcTime;
	public final IncrementalValue gcDuration;
	public final IncrementalValue gcRate;
	
	public PerformanceValues() {
		lastGcTime = System.nanoTime();
		
		frameTime = new IncrementalValue();
		gcDuration = new IncrementalValue();
		gcRate = new IncrementalValue();
	}
	
	public void frame(long elapsedNs) {
		elapsedTime += elapsedNs;
		frameCount++;
		frameTime.aggregate(elapsedNs / 1000000000.0);
	}
	
	public void gc(long gcDurationNs, long freedMemory) {
		gcCount++;
		long gcTime = System.nanoTime();
		// Time since the previous gc call, or since construction or clear, which both reset
		// lastGcTime.
		long gcTimeInterval = gcTime - lastGcTime;
		lastGcTime = gcTime;
		
		// Nanoseconds divided by 1000 gives microseconds, e.g. 2,500,000 ns becomes 2500.0.
		gcDuration.aggregate(gcDurationNs / 1000.0);
		gcRate.aggregateValue(freedMemory, gcTimeInterval / 1000000000.0);
		
	}
	
	// Resets all values
	public void clear() {
		elapsedTime = 0;
		frameCount = 0;
		frameTime.clear();
		
		gcCount = 0;
		lastGcTime = System.nanoTime();
		gcDuration.clear();
		gcRate.clear();
	}

}
