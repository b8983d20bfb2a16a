/*
 * Pairs a queued sound's future, which is used for pruning and cancellation, with its observer.
 */
package dot.sound;

import dalrovel.SoundObserver;

import java.util.concurrent.Future;

public class SoundTask {

    public Future<?> future;
    public SoundObserver observer;

    public SoundTask(Future<?> future, SoundObserver observer) {
        this.future = future;
        this.observer = observer;
    }
}
