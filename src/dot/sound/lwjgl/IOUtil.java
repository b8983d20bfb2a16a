package dot.sound.lwjgl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.lwjgl.BufferUtils;

/**
 * Reads class path resources into direct buffers, which is what stb_vorbis needs.
 */
public final class IOUtil {

  private IOUtil() {}

  /**
   * Reads the whole resource, starting with a buffer of bufferSize bytes and growing it by half
   * whenever it fills up.
   *
   * @return a direct buffer with position 0 and limit at the end of the data
   */
  public static ByteBuffer ioResourceToByteBuffer(String resource, int bufferSize) throws IOException {
    InputStream source = IOUtil.class.getResourceAsStream(resource);
    if (source == null) {
      throw new IOException("Resource not found: " + resource);
    }

    ByteBuffer buffer = BufferUtils.createByteBuffer(bufferSize);
    try (ReadableByteChannel channel = Channels.newChannel(source)) {
      while (channel.read(buffer) != -1) {
        if (buffer.remaining() == 0) {
          buffer = resizeBuffer(buffer, buffer.capacity() * 3 / 2);
        }
      }
    }
    buffer.flip();
    return buffer;
  }

  private static ByteBuffer resizeBuffer(ByteBuffer buffer, int newCapacity) {
    ByteBuffer resized = BufferUtils.createByteBuffer(newCapacity);
    buffer.flip();
    resized.put(buffer);
    return resized;
  }
}
