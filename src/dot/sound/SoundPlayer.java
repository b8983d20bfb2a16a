/*
 * Contract for music players that can loop, fade out, report finishing and start on demand.
 */
package dot.sound;

import dalrovel.ICommand;

public interface SoundPlayer {
    void setDelay(int delay);
    void setVolume(float volume);
    void quit();
    void setLooping(boolean value);
    boolean isLooping();
    void fadeout(boolean slow);
    void onFinish(ICommand onDone);
    void start();
}
