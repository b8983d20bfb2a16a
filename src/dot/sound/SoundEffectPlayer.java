/*
 * Contract for one-shot effect players: delay, volume, finish callback and stopping.
 */
package dot.sound;

import dalrovel.ICommand;

public interface SoundEffectPlayer {
    void setDelay(int delay);
    void setVolume(float volume);
    void quit();

    void onFinish(ICommand onDone);
}
