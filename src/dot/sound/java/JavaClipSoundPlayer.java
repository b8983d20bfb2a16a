/*
 * Plays one sound resource on a javax.sound Clip borrowed from JavaClipSoundPlayerClipPool, with
 * an optional delay and volume applied first. run() waits out the delay, then playback() takes the
 * file bytes from a static LRU cache that all instances share, decodes them, opens them on a
 * pooled clip, sets gain and starts it. The onFinish callback runs after playback() returns or
 * fails. Clips are shared across players, so a clip can be taken over by a later sound.
 */
package dot.sound.java;

import dot.Logger;
import dot.sound.LRUCache;
import dot.sound.SoundEffectPlayer;

import dalrovel.ICommand;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class JavaClipSoundPlayer implements Runnable, SoundEffectPlayer {

    private static final int MAX_CACHE_SIZE = 50;
    /**
     * Keyed by resource path and holding the raw file bytes, so repeated plays of a path skip the
     * resource read while that path stays among the 50 most recently used entries.
     */
    private static final Map<String, byte[]> audioCache = Collections.synchronizedMap(new LRUCache<>(MAX_CACHE_SIZE));

    private final String filePath;
    private ICommand onFinish;
    private int delay;
    private float volume;

    public JavaClipSoundPlayer(String filePath) {
        this.filePath = filePath;
        this.volume = 1.0f;
    }

    @Override
    public void run() {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without playing or running the callback.
                Thread.currentThread().interrupt();
                return;
            }
        }

        try {
            playback();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when playback() returned early or threw. Clip.start() does not wait for the
        // sound to end, so this fires when playback begins, not when it ends.
        if (onFinish != null) {
            onFinish.execute();
        }
    }

    @Override
    public void onFinish(ICommand onFinish) {
        this.onFinish = onFinish;
    }

    private void playback() throws LineUnavailableException, IOException, UnsupportedAudioFileException {
        // Zero volume plays nothing, which also keeps log10 below from seeing zero.
        if (volume <= 0.0f) return;

        // If loading fails, no cache entry is stored and the IOException leaves computeIfAbsent
        // and is printed by run().
        byte[] soundData = audioCache.computeIfAbsent(filePath, k -> {
            try {
                return loadBytes(k);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        });

        if (soundData == null) return;

        ByteArrayInputStream inputStream = new ByteArrayInputStream(soundData);
        AudioInputStream stream = AudioSystem.getAudioInputStream(inputStream);
        
        // The clip is shared with other players, and the pool may take it from a sound that is
        // still playing.
        Clip clip = JavaClipSoundPlayerClipPool.getAvailableClip();
        if (clip == null) {
            Logger.information("No available clip in pool for playback");
            return;
        }
        
        // An open clip still holds the previous sound's data and must be closed before open() can
        // load the new stream.
        if (clip.isOpen()) {
            clip.stop();
            clip.close();
            clip.flush();
        }
        
        clip.open(stream);
        
        if (volume <= 1.0) {
            try {
                FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                // Linear volume to decibels: 0.5 gives about -6.02 dB and 0.1 gives -20 dB.
                // Volumes below the control's minimum gain are set to that minimum.
                float volumeDb = 20.0f * (float) Math.log10(volume);
                gainControl.setValue(Math.max(volumeDb, gainControl.getMinimum()));
            } catch (IllegalArgumentException e) {
                Logger.hiddenWarning("Gain control not supported.");
            }
        }

        clip.start();
    }

    private byte[] loadBytes(String filePath) throws IOException {
        InputStream audioStream = getClass().getResourceAsStream(filePath);
        if (audioStream == null) {
            throw new IOException("Audio file not found: " + filePath);
        }

        try (audioStream) {
            return audioStream.readAllBytes();
        }
    }

    @Override
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public void setVolume(float volume) {
        // Clamps to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(0.0f, Math.min(volume, 1.0f));
    }

    @Override
    public void quit() {
        // Do not stop the shared clip
        onFinish = null;
    }

    public float getVolume() {
        return volume;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        // E is inferred as RuntimeException at the call site, so the compiler lets a checked
        // exception leave the lambda. The method never returns normally.
        throw (E) e;
    }
}
