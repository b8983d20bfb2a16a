/*
 * Loads classpath audio resources either as a decoded audio stream or as raw bytes, and plays byte
 * arrays on a background thread. Each playSound variant ends up in the four-argument version. That
 * version decodes the bytes, opens a Clip, optionally sets master gain from a linear volume, and
 * blocks its own thread until the clip stops. Callers learn of completion from the SoundObserver's
 * isFinished flag, which is set on the normal, zero-volume and exception paths, or they can join
 * the returned Thread. combineVolumes multiplies two linear volumes by adding them in decibels.
 */
package dalrovel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundUtil {
	/**
	 * The name is resolved relative to this class's package unless it starts with '/'. Decode and
	 * read failures are rethrown as RuntimeException carrying the file name.
	 */
	public static AudioInputStream loadSound2(String file) {
		InputStream stream = null;
		try {
			stream = SoundUtil.class.getResourceAsStream(file);
		} catch (NullPointerException e) {
			throw new RuntimeException("Null error parsing file  " + file);
		}
		
		assert stream != null;
		
		try {
			return AudioSystem.getAudioInputStream(stream);
		} catch (UnsupportedAudioFileException | IOException e) {
			throw new RuntimeException("Error parsing file  " + file);
		}
	}

	/**
	 * Plays at the clip's default gain with no delay, and hands back the observer instead of the
	 * thread.
	 */
	public static SoundObserver playSound(byte[] sound) {
		SoundObserver soundObserver = new SoundObserver();
		playSound(sound, null, 0, soundObserver);
		return soundObserver;
	}

	public static SoundObserver playSound(byte[] sound, Float volumePercent) {
		SoundObserver soundObserver = new SoundObserver();
		playSound(sound, volumePercent, 0, soundObserver);
		return soundObserver;
	}

	/**
	 * Returns as soon as the thread starts, so the optional delay and the whole playback run off
	 * the caller's thread.
	 */
	public static Thread playSound(byte[] sound, Float volumePercent, int sleep, SoundObserver soundObserver) {
		Thread thread = new Thread(() -> {
			Clip clip = null;
			try {
				if (sleep > 0) {
					Utils.sleep(sleep);
				}
				// The byte array is decoded afresh on every call, so the same loaded sound can
				// play on several threads at once.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(sound);
				AudioInputStream stream = AudioSystem.getAudioInputStream(inputStream);
				clip = AudioSystem.getClip();
				clip.open(stream);
				
				if (volumePercent != null) {
					// If the volume is zero, we can skip.
					if (volumePercent <= 0.0f) {
						// Returning here still runs the finally block, so the opened clip is
						// closed.
						soundObserver.isFinished = true;
						return;
					}
					
					FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
					// Converts a linear factor to decibels, for example 0.5 gives about -6.02 dB
					// and 1.0 gives 0 dB; a value outside the control's range makes setValue
					// throw, which the catch below handles.
					float volumeDb = 20.0f * (float) Math.log10(volumePercent);
					gainControl.setValue(volumeDb);
				}
				
				// The latch keeps this thread waiting until a STOP event arrives, so the finally
				// block does not close the clip while it is still playing.
				CountDownLatch syncLatch = new CountDownLatch(1);
				clip.addLineListener(event -> {
					if (event.getType() == LineEvent.Type.STOP) {
						syncLatch.countDown();
					}
				});
				clip.start();
				clip.isRunning();
				syncLatch.await();
				soundObserver.isFinished = true;
			} catch (Exception e) {
				// Marking the sound finished on failure keeps anyone polling the observer from
				// waiting forever.
				soundObserver.isFinished = true;
				System.err.println(e.getMessage());
			} finally {
				if (clip != null) {
					clip.close();
				}
			}
		});
		thread.start();
		return thread;
	}

	/**
	 * Reads the whole resource into memory in 1024-byte chunks, so the bytes can be replayed later
	 * with playSound.
	 */
	public static byte[] loadSound(String file) {
		InputStream stream = null;
		try {
			stream = SoundUtil.class.getResourceAsStream(file);
		} catch (NullPointerException e) {
			throw new RuntimeException("Null error parsing file  " + file);
		}
		
		assert stream != null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedInputStream in = new BufferedInputStream(stream);
		
		try {
			int read;
			byte[] buff = new byte[1024];
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
		} catch (IOException e) {
			throw new RuntimeException("Exception parsing file  " + file);
		} finally {
			try {
				// Closing in finally releases the resource stream even when a read fails.
				in.close();
			} catch (IOException e) {
				// Nothing more to do if the close fails.
			}
		}
		
		try {
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException("Exception parsing file  " + file);
		}
		
		return out.toByteArray();
	}

	// Volume is on a linear scale
	private static double linearToDb(double volume) {
		// The 0.0001 floor maps to -80 dB and keeps log10 finite for zero input.
		volume = Math.max(0.0001, volume); // Avoid zero volume for proper conversion
		return 20.0 * Math.log10(volume);
	}
	
	private static double dbToLinear(double db) {
		// Inverse of linearToDb, for example -6.02 dB gives about 0.5.
		return Math.pow(10.0, db / 20.0);
	}

	// systemVolume and effectVolume are both between 0.0 and 1.0
	// Their return value are between 0.0 and 1.0
	public static double combineVolumes(double systemVolume, double effectVolume) {
		// Example: 0.5 and 0.5 give -6.02 + -6.02 = -12.04 dB, which is 0.25. A zero input is
		// clamped first, so 0 and 1 give 0.0001 rather than 0.
		double systemVolumeDb = linearToDb(systemVolume);
		double effectVolumeDb = linearToDb(effectVolume);
		double combinedDb = systemVolumeDb + effectVolumeDb;
		return dbToLinear(combinedDb);
	}
}
