package dot.sound.jcraft;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import dot.Logger;
import dot.sound.SoundPlayer;
import dot.sound.SoundPlayerUtil;

import dalrovel.ICommand;
import dalrovel.Utils;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Streams an Ogg Vorbis resource through JOrbis into a SourceDataLine, decoding as it plays.
 * The volume is applied to the samples as they are converted, so a change, such as each step of
 * JcraftFader, is heard as soon as the line has played what it already holds.
 */
public class JcraftSoundPlayer extends Thread implements SoundPlayer {

  /** Bytes handed to the Ogg sync layer per read, and the size of the PCM chunk written to the line. */
  private static final int BUFFER_SIZE = 4096;

  private final String file;

  /** Read and lowered by JcraftFader. */
  volatile float volume = 1.0f;
  /** Set by quit(), and by JcraftFader once the fade is done. Playback stops at the next chunk. */
  volatile boolean exit = false;

  private volatile boolean isLooping = false;
  private volatile ICommand onFinish;
  private int delay;
  private JcraftFader fader;
  private SourceDataLine line;

  public JcraftSoundPlayer(String file) {
    this.file = file;
  }

  @Override
  public void run() {
    if (this.delay > 0) {
      Utils.sleep(this.delay);
    }
    try {
      // Each pass reopens the resource, so a looping track starts again from its beginning. A pass
      // that could not play ends the loop.
      while (!this.exit) {
        if (!playStream() || !this.isLooping) {
          break;
        }
      }
      if (this.line != null && !this.exit) {
        // Lets the end of the track play out before onFinish starts whatever comes next.
        this.line.drain();
      }
    } catch (Exception ex) {
      Logger.exception(ex);
    } finally {
      if (this.line != null) {
        this.line.stop();
        this.line.flush();
        this.line.close();
        this.line = null;
      }
    }
    // Runs when the track ends and when the fader ends it. quit() clears onFinish, so a player that
    // was quit skips this.
    ICommand done = this.onFinish;
    if (done != null) {
      done.execute();
    }
  }

  /**
   * Decodes and plays the resource once.
   *
   * @return false when nothing could be played: a missing or broken file, or no audio line
   */
  private boolean playStream() throws IOException {
    InputStream input = JcraftSoundPlayer.class.getResourceAsStream(this.file);
    if (input == null) {
      Logger.warning("Audio file not found: " + this.file);
      return false;
    }

    SyncState syncState = new SyncState();
    StreamState streamState = new StreamState();
    Page page = new Page();
    Packet packet = new Packet();
    Info info = new Info();
    Comment comment = new Comment();
    DspState dspState = new DspState();
    Block block = new Block(dspState);

    try (input) {
      syncState.init();
      info.init();
      comment.init();

      // A Vorbis stream opens with three header packets: identification, comment and codebooks.
      if (!readPage(input, syncState, page)) {
        Logger.warning("Not an Ogg file: " + this.file);
        return false;
      }
      streamState.init(page.serialno());
      if (streamState.pagein(page) < 0 || streamState.packetout(packet) != 1
          || info.synthesis_headerin(comment, packet) < 0) {
        Logger.warning("Not an Ogg Vorbis file: " + this.file);
        return false;
      }
      int headers = 1;
      while (headers < 3) {
        int result = streamState.packetout(packet);
        if (result == 0) {
          if (!readPage(input, syncState, page)) {
            Logger.warning("Ogg Vorbis headers are cut short in " + this.file);
            return false;
          }
          streamState.pagein(page);
          continue;
        }
        if (result < 0 || info.synthesis_headerin(comment, packet) < 0) {
          Logger.warning("Corrupt Ogg Vorbis header in " + this.file);
          return false;
        }
        headers++;
      }

      if (!openLine(new AudioFormat(info.rate, 16, info.channels, true, false))) {
        return false;
      }

      dspState.synthesis_init(info);
      block.init(dspState);

      float[][][] pcmHolder = new float[1][][];
      int[] offsets = new int[info.channels];
      int frameBytes = 2 * info.channels;
      byte[] out = new byte[BUFFER_SIZE];
      int maxFrames = BUFFER_SIZE / frameBytes;
      boolean lastPage = false;
      // The last page's granule position is the stream's length in frames; the decoder can hand
      // out a little padding past it, which is dropped so a loop restarts without a gap.
      long endFrame = -1;
      long framesPlayed = 0;

      while (!this.exit) {
        int result = streamState.packetout(packet);
        if (result == 0) {
          // The stream's last page has been used up, or the data ran out.
          if (lastPage || !readPage(input, syncState, page)) {
            break;
          }
          streamState.pagein(page);
          lastPage = page.eos() != 0;
          if (lastPage) {
            endFrame = page.granulepos();
          }
          continue;
        }
        if (result < 0) {
          // A hole in the data; decoding goes on with the next packet.
          continue;
        }
        if (block.synthesis(packet) == 0) {
          dspState.synthesis_blockin(block);
        }

        int frames;
        while (!this.exit && (frames = dspState.synthesis_pcmout(pcmHolder, offsets)) > 0) {
          frames = Math.min(frames, maxFrames);
          if (endFrame >= 0 && framesPlayed + frames > endFrame) {
            int kept = (int) Math.max(0, endFrame - framesPlayed);
            if (kept == 0) {
              dspState.synthesis_read(frames);
              continue;
            }
            frames = kept;
          }
          float[][] pcm = pcmHolder[0];
          float scale = 32767f * this.volume;
          // Interleaved 16-bit little-endian samples, clipped to the short range.
          for (int channel = 0; channel < info.channels; channel++) {
            int at = channel * 2;
            int offset = offsets[channel];
            for (int i = 0; i < frames; i++) {
              int sample = (int) (pcm[channel][offset + i] * scale);
              if (sample > 32767) sample = 32767;
              if (sample < -32768) sample = -32768;
              out[at] = (byte) sample;
              out[at + 1] = (byte) (sample >>> 8);
              at += frameBytes;
            }
          }
          this.line.write(out, 0, frames * frameBytes);
          dspState.synthesis_read(frames);
          framesPlayed += frames;
        }
      }
      return true;
    } finally {
      streamState.clear();
      block.clear();
      dspState.clear();
      info.clear();
      syncState.clear();
    }
  }

  /**
   * Pulls the next page out of the sync layer, feeding it more of the input as needed.
   *
   * @return false at the end of the input
   */
  private static boolean readPage(InputStream input, SyncState syncState, Page page) throws IOException {
    while (true) {
      int result = syncState.pageout(page);
      if (result == 1) {
        return true;
      }
      if (result < 0) {
        // Skipped bytes before a page; the sync layer has resynchronised, so try again.
        continue;
      }
      int index = syncState.buffer(BUFFER_SIZE);
      int read = input.read(syncState.data, index, BUFFER_SIZE);
      if (read <= 0) {
        return false;
      }
      syncState.wrote(read);
    }
  }

  /**
   * Opens a line for the format, keeping the one already open when it matches.
   *
   * @return false when Java Sound has no line for it, as on a machine without a sound device
   */
  private boolean openLine(AudioFormat format) {
    if (this.line != null) {
      if (this.line.getFormat().matches(format)) {
        return true;
      }
      this.line.close();
      this.line = null;
    }
    try {
      DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, format);
      SourceDataLine opened = (SourceDataLine) AudioSystem.getLine(lineInfo);
      // -1 leaves the buffer size to the audio system.
      int bufferBytes = SoundPlayerUtil.getBufferBytes(format);
      if (bufferBytes == -1) {
        opened.open(format);
      } else {
        opened.open(format, bufferBytes);
      }
      opened.start();
      this.line = opened;
      return true;
    } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
      Logger.information("No audio line for music, not playing " + this.file + ": " + e.getMessage());
      return false;
    }
  }

  @Override
  public void setDelay(int delay) {
    this.delay = delay;
  }

  @Override
  public void setVolume(float volume) {
    if (volume < 0.0f) volume = 0.0f;
    if (volume > 1.0f) volume = 1.0f;
    this.volume = volume;
  }

  @Override
  public void quit() {
    // Cleared first so that stopping does not fire the completion callback.
    this.onFinish = null;
    this.isLooping = false;
    this.exit = true;

    if (this.fader != null) {
      this.fader.quit();
      this.fader = null;
    }
  }

  @Override
  public void setLooping(boolean value) {
    this.isLooping = value;
  }

  @Override
  public boolean isLooping() {
    return this.isLooping;
  }

  @Override
  public void fadeout(boolean slow) {
    // Only one fader per player; calls made while a fade is running are ignored.
    if (this.fader != null) {
      return;
    }

    this.fader = new JcraftFader(this);
    this.fader.isSlowFade = slow;
    this.fader.start();
  }

  @Override
  public void onFinish(ICommand onDone) {
    this.onFinish = onDone;
  }
}
