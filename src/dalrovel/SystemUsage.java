/*
 * Snapshots JVM heap figures in mebibytes; the fields stay at 0.0 until update() is called and
 * keep those values until the next call.
 */
package dalrovel;

public class SystemUsage {

	public double maxMemory;
	public double allocatedMemory;
	public double freeMemory;

	public void update() {
		Runtime runtime = Runtime.getRuntime();
		this.maxMemory = runtime.maxMemory() / (1024.0 * 1024.0);
		this.allocatedMemory = runtime.totalMemory() / (1024.0 * 1024.0);
		this.freeMemory = runtime.freeMemory() / (1024.0 * 1024.0);
	}
}
