/*
 * Plays one Ogg Vorbis clip through OpenAL on its own thread, optionally after a delay and
 * repeated while looping, with a volume other threads may change as it plays. Each pass fetches
 * cached 48 kHz PCM, or decodes it, uploads it to a fresh buffer and source, and polls every 50
 * ms, reapplying the volume and checking the exit and looping flags. quit() and LwjglFader end
 * playback through those flags, and onFinish runs after the last pass unless quit() cleared it.
 */
package dot.sound.lwjgl;

import static org.lwjgl.system.MemoryUtil.NULL;

import dot.Logger;
import dot.sound.LRUCache;
import dot.sound.SoundEffectPlayer;
import dot.sound.SoundPlayer;

import dalrovel.ICommand;
import dalrovel.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;

/**
 * OpenAL playback via LWJGL. Uses {@link STBVorbis} to decode {@code .ogg} files.
 *
 * <p>All OpenAL calls run on this thread only. The LWJGL context/capabilities for this
 * thread are set up in {@link #run()} before any AL call and torn down in a finally block.
 */
public class LwjglSoundPlayer extends Thread implements SoundPlayer, SoundEffectPlayer {

  private static final int MAX_CACHE_SIZE = 50;
  /**
   * Shared by every player and keyed by file path, so a clip is decoded and resampled once while
   * it stays cached; the synchronized wrapper covers several player threads at once.
   */
  private static final Map<String, ShortBuffer> pcmCache = Collections.synchronizedMap(
      new LRUCache<>(MAX_CACHE_SIZE));
  private static final Map<String, Integer> channelCache = Collections.synchronizedMap(
      new LRUCache<>(MAX_CACHE_SIZE));

  private final String filePath;

  public boolean isLooping; // when true, run again after playback finishes

  private LwjglFader lwjglFader = null;

  private ICommand onFinish;
  private int delay;
  /**
   * Kept within 0..1 by setVolume; playback reapplies it on every poll, so a change reaches the
   * playing source within about 50 ms.
   */
  private float volume;
  private boolean doesLoop; // true if we are in "loop" mode
  boolean exit;     // set by quit() and by the fader

  /** @param filePath path usable with {@link IOUtil#ioResourceToByteBuffer}. */
  public LwjglSoundPlayer(String filePath) {
    this.filePath = filePath;
    this.isLooping = false;
    this.doesLoop = false;
    this.exit = false;
    this.volume = 1.0f;
  }

  @Override
  public void run() {
    LwjglAudioContext.makeCurrentOnThread();
    try {
      // Play once, repeating while looping and not quit
      do {
        // Each pass sleeps the delay again, so a looping clip pauses that long between repeats.
        _run();
      } while (this.isLooping && !this.exit);
    } finally {
      LwjglAudioContext.releaseFromThread();
    }
    // Runs on this player thread after the context is released; quit() nulls the command, so a
    // quit player skips it.
    if (this.onFinish != null) {
      this.onFinish.execute();
    }
  }

  private void _run() {
    if (this.delay > 0) {
      Utils.sleep(this.delay);
    }
    try {
      playback();
    } catch (Exception ex) {
      // Failures are logged rather than rethrown, so a looping player goes on to its next pass and
      // onFinish still runs.
      Logger.exception(ex);
    }
  }

  @Override
  public void onFinish(ICommand onFinish) {
    this.onFinish = onFinish;
  }

  @Override
  public void setDelay(int delay) {
    this.delay = delay;
  }

  /** Linear gain 0..1 (AL_GAIN). */
  @Override
  public void setVolume(float volume) {
    if (volume < 0.0f) volume = 0.0f;
    if (volume > 1.0f) volume = 1.0f;
    this.volume = volume;
  }

  @Override
  public void quit() {
    // The callback is cleared so onFinish does not run after an explicit quit; exit ends the poll
    // loop within one 50 ms sleep, and isLooping stops further passes.
    this.onFinish = null;
    this.isLooping = false;
    this.exit = true;

    if (this.lwjglFader != null) {
      this.lwjglFader.quit();
      this.lwjglFader = null;
    }

  }

  @Override
  public void fadeout(boolean slowFade) {
    // lwjglFader is cleared only by quit(), so later fadeout calls are ignored, even after the
    // first fade has ended.
    if (this.lwjglFader != null) {
      return;
    }

    this.lwjglFader = new LwjglFader(this);
    // Set before start() because the fader reads isSlowFade once when its thread begins.
    this.lwjglFader.isSlowFade = slowFade;
    this.lwjglFader.start();
  }

  @Override
  public void setLooping(boolean looping) {
    this.isLooping = looping;
    // doesLoop remembers that loop mode was asked for, so playback can stop a looping clip at once
    // when isLooping is later cleared, as the fader does.
    this.doesLoop = looping;
  }

  private void checkALError() {
    int err = AL10.alGetError();
    if (err != AL10.AL_NO_ERROR) {
      throw new RuntimeException("AL error: " + err);
    }
  }

  private void playback() {
    // Generate AL objects
    int buffer = AL10.alGenBuffers();
    checkALError();
    int source = AL10.alGenSources();
    checkALError();

    // Upload PCM data (short[] interleaved, 48 kHz, mono or stereo)
    try {
      // getPcm returns a duplicate view of the cached buffer; rewind resets that view's position
      // so the whole clip is uploaded.
      ShortBuffer pcm = this.getPcm();
      pcm.rewind();
      // Any count other than one is sent as 16-bit stereo; the rate is fixed at 48000 because
      // getPcm resamples every other rate to it.
      int channel = this.getPcmChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;

      AL10.alBufferData(buffer, channel, pcm, 48000);
      checkALError();
    } catch (Exception e) {
      AL10.alDeleteSources(source);
      AL10.alDeleteBuffers(buffer);

      Logger.exception(e);
      return;
    }

    // Wire source to buffer, set volume, start playing
    AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
    checkALError();

    AL10.alSourcef(source, AL10.AL_GAIN, this.volume);
    checkALError();

    AL10.alSourcePlay(source);
    checkALError();

    // Poll until the source finishes or thread is asked to quit
    while (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING) {
      Utils.sleep(50);
      AL10.alSourcef(source, AL10.AL_GAIN, this.volume);

      // Stops early when a looping clip has had isLooping cleared, or when quit() or the fader
      // sets exit; otherwise the clip plays to its end.
      if ((this.doesLoop && !this.isLooping) || this.exit) {
        break;
      }
    }

    AL10.alSourceStop(source);
    checkALError();

    _destroyBuffer(source, buffer);
  }

  private void _destroyBuffer(int source, int buffer) {
      AL10.alDeleteSources(source);
      checkALError();
      AL10.alDeleteBuffers(buffer);
      checkALError();
  }

  private int cachedChannels = 0;

  private ShortBuffer getPcm() {
    ShortBuffer cached = pcmCache.get(this.filePath);
    if (cached != null) {
      Integer channels = channelCache.get(this.filePath);
      if (channels != null) {
        this.cachedChannels = channels;
      }
      return cached.duplicate();
    }

    try (STBVorbisInfo info = STBVorbisInfo.calloc()) {
      ShortBuffer pcm = readVorbis(this.filePath, 32 * 1024, info);

      // Check sample rate
      int originalRate = info.sample_rate();
      this.cachedChannels = info.channels();
      ShortBuffer resampled = pcm;
      if (originalRate != 48000) {
        Logger.warning("Audio file is not 48kHz, resampling: " + this.filePath);
        resampled = resampleTo48k(pcm, originalRate, info.channels());
      }

      // The stored buffer is at 48 kHz in both branches, and callers get duplicates so their
      // position changes never move the cached one.
      pcmCache.put(this.filePath, resampled);
      channelCache.put(this.filePath, this.cachedChannels);
      return resampled.duplicate();
    }
  }

  /**
   * @return the channel count of the cached clip, as reported by {@link STBVorbisInfo#channels()}.
   */
  private int getPcmChannels() {
    if (this.cachedChannels == 0) {
      this.getPcm();
    }
    return this.cachedChannels;
  }

  /**
   * Linear interpolation with positions kept in 48000ths of a source frame, using absolute get and
   * put so no buffer position moves. At 44100 Hz, output frame 1 gives t = 44100, so t0 = 0, alpha
   * = 44100 and the sample is (3900 * s0 + 44100 * s1) / 48000. The weights sum to 48000, so the
   * int sum stays under 48000 * 32768.
   */
  private ShortBuffer resampleTo48k(ShortBuffer input, int srcRate, int channels) {
    input.rewind();
    int srcSamples = input.remaining() / channels;
    int dstSamples = (int)(srcSamples * 48000L / srcRate);

    ShortBuffer output = BufferUtils.createShortBuffer(dstSamples * channels);
    for (int ch = 0; ch < channels; ch++) {
      for (int i = 0; i < dstSamples; i++) {
        long t = (long) i * srcRate;
        int t0 = (int)(t / 48000L);
        int t1 = Math.min(t0 + 1, srcSamples - 1);
        int alpha = (int)(t % 48000L);
        short s0 = input.get(t0 * channels + ch);
        short s1 = input.get(t1 * channels + ch);
        short interp = (short)(((48000 - alpha) * s0 + alpha * s1) / 48000);
        output.put(i * channels + ch, interp);
      }
    }
    return output;
  }

  /**
   * Decodes a full Ogg Vorbis stream to interleaved shorts.
   */
  static ShortBuffer readVorbis(String resource, int bufferSize, STBVorbisInfo info) {
    ByteBuffer vorbis;
    try {
      vorbis = IOUtil.ioResourceToByteBuffer(resource, bufferSize);
    } catch (IOException e) {
      throw new RuntimeException("Failed to load audio resource: " + resource, e);
    }

    IntBuffer error = BufferUtils.createIntBuffer(1);
    long decoder = STBVorbis.stb_vorbis_open_memory(vorbis, error, null);
    if (decoder == NULL) {
      throw new RuntimeException("Failed to open Ogg Vorbis file: " + resource + ". Error: " + error.get(0));
    }

    STBVorbis.stb_vorbis_get_info(decoder, info);

    int channels = info.channels();
    ShortBuffer pcm = BufferUtils.createShortBuffer(STBVorbis.stb_vorbis_stream_length_in_samples(decoder) * channels);
    STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, pcm);
    STBVorbis.stb_vorbis_close(decoder);

    return pcm;
  }

  public float getVolume() {
    return this.volume;
  }

  @Override
  public boolean isLooping() {
    return this.isLooping;
  }

}
