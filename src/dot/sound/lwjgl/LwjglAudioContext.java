package dot.sound.lwjgl;

import static org.lwjgl.system.MemoryUtil.NULL;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.EXTThreadLocalContext;

/**
 * Global singleton that owns one OpenAL device + context for the application.
 *
 * PATTERN (EXTThreadLocalContext + fallback):
 *   Audio/sound thread calls makeCurrentOnThread() before its AL loop and
 *   releaseFromThread() in its finally block.  If the device supports thread-local
 *   contexts they are used, otherwise the context is made current process-wide.
 */
public class LwjglAudioContext {

  private static long device  = 0;
  private static long context = 0;
  private static ALCCapabilities deviceCaps;
  private static boolean useTLC = false; // true if EXTThreadLocalContext is supported
  private static volatile boolean initialized = false;

  private LwjglAudioContext() {}

  /**
   * Initialise OpenAL (device + context) on the current thread and register the
   * capabilities with LWJGL.  Idempotent (no-op after first successful call).
   */
  public static synchronized void initialize() {
    // This check runs under the class lock, so concurrent callers open only one device.
    if (initialized) return;

    // Open default device
    device = ALC10.alcOpenDevice((ByteBuffer) null);
    if (device == NULL) {
      throw new IllegalStateException("Failed to open an OpenAL device.");
    }

    // Register device capabilities with LWJGL
    deviceCaps = ALC.createCapabilities(device);
    if (!deviceCaps.OpenALC10) {
      // Closes the device opened above before the failure propagates.
      release();
      throw new IllegalStateException("OpenALC10 not supported on this device.");
    }

    // Create a context
    context = ALC10.alcCreateContext(device, (IntBuffer) null);
    checkALCError(device);

    // Prefer thread-local contexts when the device supports them
    useTLC = deviceCaps.ALC_EXT_thread_local_context
          && EXTThreadLocalContext.alcSetThreadContext(context);

    // useTLC is false when the extension is missing or when binding the thread context failed.
    // Both cases fall back to a process-wide current context.
    if (!useTLC) {
      if (!ALC10.alcMakeContextCurrent(context)) {
        release();
        throw new IllegalStateException("Failed to make OpenAL context current.");
      }
    }
    checkALCError(device);

    // Register AL capabilities for this thread
    AL.createCapabilities(deviceCaps);
    // Set last, so a throw above leaves the flag false and a later call runs initialization again.
    initialized = true;
  }

  /**
   * Make the shared context current on the calling thread and register its AL
   * capabilities.  Call at the start of the audio thread.
   */
  public static void makeCurrentOnThread() {
    // initialized is read here without the lock; initialize() checks it again under the lock.
    if (!initialized) {
      initialize();
    }
    if (useTLC) {
      EXTThreadLocalContext.alcSetThreadContext(context);
    } else {
      ALC10.alcMakeContextCurrent(context);
    }
    // Registers AL capabilities for the calling thread before any AL call on it.
    AL.createCapabilities(deviceCaps);
  }

  /**
   * Release the context from the calling thread.  Call in the audio thread's
   * finally block before exiting.
   */
  public static void releaseFromThread() {
    // Clears only the calling thread's binding. The shared context and device stay open until
    // release().
    if (useTLC) {
      EXTThreadLocalContext.alcSetThreadContext(NULL);
    }
    // Non-TLC: context is not thread-local, no explicit release needed here
  }

  /**
   * Tear down the context and device.  Safe to call even if initialize() was never
   * called.
   */
  public static synchronized void release() {
    // Cleared first, so a later initialize() rebuilds the device and context from scratch.
    initialized = false;
    if (context != NULL) {
      // Unbinds the process-wide current context before it is destroyed.
      ALC10.alcMakeContextCurrent(NULL);
      ALC10.alcDestroyContext(context);
      context = NULL;
    }
    if (device != NULL) {
      ALC10.alcCloseDevice(device);
      device = NULL;
    }
  }

  public static boolean isInitialized() {
    return initialized;
  }

  private static void checkALCError(long device) {
    int err = ALC10.alcGetError(device);
    if (err != ALC10.ALC_NO_ERROR) {
      throw new RuntimeException("ALC error during initialization: " + err);
    }
  }
}
