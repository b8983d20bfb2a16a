/*
 * Holds a single public isFinished flag, which starts false.
 */
package dalrovel;

public class SoundObserver {

	public boolean isFinished;
	
	public SoundObserver() {
		isFinished = false;
	}
}
