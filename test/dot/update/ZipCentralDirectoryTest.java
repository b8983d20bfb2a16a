/*
 * Checks that the ZIP central directory parser rejects a damaged header with an IOException. The
 * test writes a one-entry jar with the standard JarOutputStream and reads the central directory
 * offset through ZipCentralDirectory.readFromFile. It then copies the bytes from that offset to
 * the end of the file, damages the copy, and hands it to ZipCentralDirectory.parseTail.
 */
package dot.update;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import static org.junit.jupiter.api.Assertions.*;

class ZipCentralDirectoryTest {

    @TempDir
    Path dir;

    @Test
    void nameLengthPastTheTailIsReportedAsCorruptArchive() throws IOException {
        Path jar = dir.resolve("damaged.jar");
        try (var out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("a/A.class"));
            out.write("class".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        byte[] bytes = Files.readAllBytes(jar);
        long centralDirectoryOffset = ZipCentralDirectory.readFromFile(jar).centralDirectoryOffset;
        // The tail begins at the first central header. In the ZIP format, offset 28 of that header
        // holds its file name length. The jar is tiny, so the offset fits in an int.
        byte[] tail = Arrays.copyOfRange(bytes, (int) centralDirectoryOffset, bytes.length);
        // the first central header's name length now reaches past the end of the tail
        ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN).putShort(28, (short) 0xFFFF);

        assertThrows(IOException.class, () -> ZipCentralDirectory.parseTail(tail, centralDirectoryOffset, bytes.length));
    }
}
