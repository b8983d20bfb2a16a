/*
 * Converts the configured audio buffer profile into a byte count for an audio format, or -1 to let
 * the audio system decide.
 */
package dot.sound;

import dot.data.debug.GameSettings;

import dalrovel.Utils;

import javax.sound.sampled.AudioFormat;

public class SoundPlayerUtil {

    public static int getBufferBytes(AudioFormat format) {
        final int bufferSize = switch (GameSettings.audioBufferProfile) {
            case LowLatency -> 1024;
            case Balanced -> 2048;
            case Stable -> 4096;
            case Auto -> Utils.isSteamDeck() ? 2048 : -1;
            default -> 1024;
        };
        // -1 lets the audio system choose its own buffer size
        if (bufferSize == -1) return -1;

        int bytesPerFrame = format.getFrameSize();
        if (bytesPerFrame <= 0) return -1;

        // Frames times bytes per frame: Balanced with 16-bit stereo, which has 4-byte frames,
        // gives 2048 x 4 = 8192.
        return bufferSize * bytesPerFrame;
    }
}
