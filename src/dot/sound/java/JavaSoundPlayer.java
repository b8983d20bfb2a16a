/*
 * Plays one sound resource by streaming decoded bytes into a SourceDataLine, with an optional
 * delay and volume. playback() takes the file bytes from a static LRU cache and resamples anything
 * not at 48 kHz, caching that result too. It then borrows an open line from a static pool, or
 * opens a new one when the pooled line is missing, closed or in another format. The chunks are
 * written until the stream ends, and the line is drained and returned to the pool. The onFinish
 * callback runs after playback has ended or failed.
 */
package dot.sound.java;

import dot.Logger;
import dot.sound.LRUCache;
import dot.sound.SoundEffectPlayer;
import dot.sound.SoundPlayerUtil;

import dalrovel.ICommand;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class JavaSoundPlayer implements Runnable, SoundEffectPlayer {

    /**
     * Size in bytes of each read/write chunk, and the buffer size requested in the line info.
     */
    private static int BUFFER_SIZE = 4096;

    private static final int MAX_CACHE_SIZE = 50;
    /**
     * Besides raw file bytes, this holds resampled bytes under the path plus RESAMPLED_SUFFIX, so
     * one sound can use two of the 50 slots.
     */
    private static final Map<String, byte[]> audioCache = Collections.synchronizedMap(new LRUCache<>(MAX_CACHE_SIZE));
    /**
     * Idle open lines. poll() removes a line, so only one player writes to it at a time. It goes
     * back only after a run that completed without an exception.
     */
    private static final Deque<SourceDataLine> linePool = new ConcurrentLinkedDeque<>();

    private final String filePath;
    private ICommand onFinish;
    private int delay;
    private float volume;

    public JavaSoundPlayer(String filePath) {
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
        } catch (Exception ex) {
            Logger.exception(ex);
        }

        // Because playback() drains the line before returning, this runs after the sound has
        // finished, and also after an early return or a logged failure.
        if (onFinish != null) {
            onFinish.execute();
        }
    }

    @Override
    public void onFinish(ICommand onFinish) {
        this.onFinish = onFinish;
    }

    private void playback() throws LineUnavailableException, IOException, UnsupportedAudioFileException {
        // Zero volume plays nothing, which also keeps log10 in setVolume(SourceDataLine) from
        // seeing zero.
        if (volume <= 0.0f) return;

        byte[] soundData = audioCache.computeIfAbsent(filePath, k -> {
            try {
                return loadBytes(k);
            } catch(IOException e) {
                throw sneakyThrow(e);
            }
        });

        // loadBytes returns null for a missing resource, and computeIfAbsent then stores nothing
        // and returns null. A missing file is therefore looked up again on every play.
        if (soundData == null) return;

        ByteArrayInputStream inputStream = new ByteArrayInputStream(soundData);
        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(inputStream);
        AudioFormat format = audioInputStream.getFormat();

        // For example, 44100 Hz audio is converted to 48000 Hz, while 48000 Hz audio passes
        // through unchanged.
        boolean requiresResample = format.getSampleRate() != 48000;
        if (requiresResample) {
            audioInputStream = resample(audioInputStream, format);
            format = audioInputStream.getFormat();
        }
        
        SourceDataLine sourceLine = linePool.poll();
        boolean shouldCreateLine = shouldCreateNewLine(sourceLine, format);

        if (shouldCreateLine) {
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, BUFFER_SIZE);
            // When the format is unsupported, the polled line is closed rather than pooled, and
            // nothing plays.
            if (!AudioSystem.isLineSupported(info)) {
                Logger.warning("Unsupported audio format: " + filePath);
                if (sourceLine != null) sourceLine.close();
                return;
            }

            // The pooled line does not fit this sound and is replaced
            if (sourceLine != null) sourceLine.close();

            sourceLine = (SourceDataLine) AudioSystem.getLine(info);
            int bufferBytes = SoundPlayerUtil.getBufferBytes(format);

            // A result of -1 from the helper means no size was chosen, so the line opens with its
            // default buffer.
            if (bufferBytes == -1) {
                sourceLine.open(format);
            } else {
                sourceLine.open(format, bufferBytes);
            }
        }
        
        try {
            setVolume(sourceLine);

            sourceLine.start();
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            // write() blocks until the line has room, so this loop runs at playback speed.
            while ((bytesRead = audioInputStream.read(buffer)) != -1) {
                sourceLine.write(buffer, 0, bytesRead);
            }
            // drain() waits until all queued audio has played. stop() and flush() then leave the
            // line empty and idle for its next user.
            sourceLine.drain();
            sourceLine.stop();
            sourceLine.flush();

            // The pool keeps at most 15 idle lines, and extra lines are closed.
            if (linePool.size() < 15) 
                linePool.offer(sourceLine);
            else
                sourceLine.close();

        } catch (Exception e) {
            // A line that failed mid-stream is closed instead of pooled.
            if (sourceLine != null) {
                sourceLine.close();
            }
            Logger.exception(e);
        } finally {
            audioInputStream.close();
        }
    }

    private static final String RESAMPLED_SUFFIX = ":48k";

    private AudioInputStream resample(AudioInputStream audioInputStream, AudioFormat format) throws IOException {
        // The output keeps the source's sample size and channel count, but forces 48 kHz, signed,
        // little-endian.
        AudioFormat outFmt = new AudioFormat(48000, format.getSampleSizeInBits(), format.getChannels(), true, false);
        String resampledKey = filePath + RESAMPLED_SUFFIX;

        byte[] cachedResampled = audioCache.get(resampledKey);
        if (cachedResampled != null) {
            // The frame count is bytes divided by frame size. For example, 16-bit stereo has
            // 4-byte frames, so 192000 bytes give 48000 frames, one second.
            int length = cachedResampled.length / outFmt.getFrameSize();
            return new AudioInputStream(new ByteArrayInputStream(cachedResampled), outFmt, length);
        }

        // This runs only on a cache miss. It reads the whole converted stream into memory once, so
        // later plays skip the conversion.
        AudioInputStream converted = AudioSystem.getAudioInputStream(outFmt, audioInputStream);
        byte[] resampledBytes = converted.readAllBytes();
        audioCache.put(resampledKey, resampledBytes);

        int length = resampledBytes.length / outFmt.getFrameSize();
        return new AudioInputStream(new ByteArrayInputStream(resampledBytes), outFmt, length);
    }

    private byte[] loadBytes(String filePath) throws IOException {
        InputStream audioStream = getClass().getResourceAsStream(filePath);
        if (audioStream == null) {
            Logger.warning("Audio file not found: " + filePath);
            return null;
        }
        try (InputStream in = audioStream) {
            return in.readAllBytes();
        }
    }

    private boolean shouldCreateNewLine(SourceDataLine sourceLine, AudioFormat format) {
        if (sourceLine == null) return true;

        // A pooled line is reused only when its format matches, so resampling to 48 kHz gives more
        // lines a chance to be reused.
        if (!sourceLine.getFormat().matches(format)) return true;

        if (!sourceLine.isOpen()) return true;

        return false;
    }

    private void setVolume(SourceDataLine sourceLine) {
        if (volume <= 1.0) {
            try {
                FloatControl gainControl = (FloatControl) sourceLine.getControl(FloatControl.Type.MASTER_GAIN);
                // Converts linear volume to decibels, e.g. 0.25 gives about -12.04 dB. The result
                // is raised to the control's minimum when it falls below it.
                float volumeDb = 20.0f * (float) Math.log10(volume);
                gainControl.setValue(Math.max(volumeDb, gainControl.getMinimum()));
            } catch (IllegalArgumentException e) {
                Logger.hiddenWarning("Gain control not supported for: " + filePath);
            }
        }
    }

    @Override
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = Math.max(0.0f, Math.min(volume, 1.0f));
    }

    @Override
    public void quit() {
        // Only clears the callback. A run already in progress keeps writing to its line until the
        // sound ends.
        onFinish = null;
    }

    public float getVolume() {
        return volume;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }
}
