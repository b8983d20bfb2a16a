package dot.sound.java;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

/**
 * Static pool of clips shared by all JavaClipSoundPlayer instances. Only getAvailableClip is
 * synchronized.
 */
public class JavaClipSoundPlayerClipPool {
    private static final int CLIP_POOL_SIZE = 10;
    private static Deque<Clip> clipPool;
    private static List<Mixer.Info> currentMixers;
    /**
     * 48 kHz, 16-bit, stereo, signed, little-endian. It is used only to choose a mixer; the clips
     * are opened later with each sound's own format.
     */
    private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(48000.0f, 16, 2, true, false);

    /**
     * Discards the current clip pool by setting it to null and builds a new one.
     * The new pool is filled with freshly created clips, fetched with getLine()
     * from a compatible mixer where possible.
     */
    public static void reinitializeClipPool() {
        clipPool = null;
        initializeClipPool();
    }

    /**
     * Checks if the audio setup has changed since the last check.
     * 
     * @return true if the audio setup has changed, false otherwise.
     */
    public static boolean hasAudioSetupChanged() {
        // The first call only records a baseline and never reports a change.
        if (currentMixers == null) {
            currentMixers = getAvailableMixers();
            return false;
        }

        List<Mixer.Info> newMixers = getAvailableMixers();
        // List equality compares element by element, so a reordered mixer list also counts as a
        // change.
        if (!newMixers.equals(currentMixers)) {
            currentMixers = newMixers;
            return true;
        }

        return false;
    }

    /**
     * Retrieves the list of available mixers.
     * 
     * @return A list of available mixers.
     */
    private static List<Mixer.Info> getAvailableMixers() {
        return Arrays.asList(AudioSystem.getMixerInfo());
    }

    /**
     * Stops all clips in the clip pool and empties the pool.
     */
    public static void clearClipPool() {
        // Clips are stopped, flushed and rewound but not closed.
        if (clipPool != null) {
            clipPool.forEach(clip -> stopClip(clip));
            clipPool.clear();
        }
    }

    public static void initializeClipPool() {
        clearClipPool();
        if (clipPool == null) {
            clipPool = new LinkedList<>();
        }
        // A failed creation ends the fill early and leaves a shorter pool.
        while (clipPool.size() < CLIP_POOL_SIZE) {
            Clip clip = createClip();
            if (clip == null) {
                System.err.println("Failed to create a clip for the pool.");
                break;
            }
            clipPool.add(clip);
        }
    }

    /**
     * Returns the first mixer, in getMixerInfo order, that supports a clip in DEFAULT_FORMAT, or
     * null if none does.
     */
    private static Mixer getCompatibleMixer(DataLine.Info lineInfo) {
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            if (mixer.isLineSupported(lineInfo)) {
                return mixer;
            }
        }
        return null;
    }

    /**
     * Falls back to the system default clip when no mixer matches or getLine fails. Returns null
     * only if both fail. Clips are returned unopened.
     */
    private static Clip createClip() {
        DataLine.Info lineInfo = new DataLine.Info(Clip.class, DEFAULT_FORMAT);
        Mixer mixer = getCompatibleMixer(lineInfo);
        if (mixer != null) {
            try {
                return (Clip) mixer.getLine(lineInfo);
            } catch (LineUnavailableException e) {
                e.printStackTrace();
            }
        }

        try {
            return AudioSystem.getClip();
        } catch (LineUnavailableException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Retrieves an available clip from the clip pool. If no clips are available and
     * the pool size is less than the maximum, a new clip is created and added to
     * the pool. If the pool is full, it attempts to find the longest-running clip
     * and reuses it.
     * 
     * @return An available clip, or null if no clips are available.
     */
    public static synchronized Clip getAvailableClip() {
        if (clipPool == null) {
            initializeClipPool();
        }

        // Every clip examined is moved to the tail, so the pool rotates and idle clips are handed
        // out round-robin.
        int size = clipPool.size();
        for (int i = 0; i < size; i++) {
            Clip clip = clipPool.removeFirst();
            if (!clip.isRunning()) {
                stopClip(clip);
                clipPool.addLast(clip);
                return clip;
            }
            clipPool.addLast(clip);
        }

        // Reached only when every pooled clip is running. The pool grows up to CLIP_POOL_SIZE.
        if (clipPool.size() < CLIP_POOL_SIZE) {
            Clip newClip = createClip();
            if (newClip != null) {
                clipPool.add(newClip);
                return newClip;
            } else {
                System.err.println("Failed to create a clip for the pool.");
            }
        }

        // With no idle clip, the one that has played furthest is cut off and reused.
        Clip longestRunningClip = null;
        // Starting at -1 lets a clip at position 0 still be chosen.
        long maxMicrosecondPosition = -1;
        for (Clip clip : clipPool) {
            long position = clip.getMicrosecondPosition();
            if (position > maxMicrosecondPosition) {
                maxMicrosecondPosition = position;
                longestRunningClip = clip;
            }
        }

        if (longestRunningClip != null) {
            stopClip(longestRunningClip);
            clipPool.remove(longestRunningClip);
            clipPool.addLast(longestRunningClip);
            return longestRunningClip;
        }

        // Reached only when the pool is empty.
        System.err.println("All clips are busy and no fallback clip could be used.");
        return null;
    }

    private static void stopClip(Clip clip) {
        if (clip.isRunning()) {
            clip.stop();
        }
        clip.flush();
        clip.setFramePosition(0);
    }
}
