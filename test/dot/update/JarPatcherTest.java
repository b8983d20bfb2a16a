/*
 * Checks jar patching: building a new jar from the entries of an installed jar, plus byte ranges
 * fetched over HTTP. Each test writes both jars into a temp folder and serves the new one from a
 * local server that answers only range requests. The patch helper reads the new jar's central
 * directory through a range fetch and plans entries as reused or fetched. It then applies the plan
 * against a SHA-256, which decides whether the output file is kept.
 */
package dot.update;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

import static org.junit.jupiter.api.Assertions.*;

class JarPatcherTest {

    /**
     * JUnit gives each test a fresh temp folder, so the jars and output files never mix between
     * tests.
     */
    @TempDir
    Path dir;
    private Path installedJar, newJar;
    private byte[] newBytes;
    private HttpServer server;
    private URI jarUrl;
    /**
     * 500 repeats of a 16-character phrase give 8000 bytes, large enough that reusing this entry
     * saves a clear share of the download.
     */
    private final String kept = "unchanged class ".repeat(500);

    /** Entries carry a fixed time, as in a reproducible build, so unchanged entries are byte-identical. */
    private static void writeJar(Path path, String... namesAndTexts) throws IOException {
        try (var jar = new JarOutputStream(Files.newOutputStream(path))) {
            // Stored without compression, so each entry's bytes are just its text and identical
            // text gives identical entries.
            jar.setLevel(Deflater.NO_COMPRESSION);
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                var entry = new ZipEntry(namesAndTexts[i]);
                // Without a fixed time, the entry timestamps would differ and Kept would not match
                // byte for byte.
                entry.setTime(1_700_000_000_000L);
                jar.putNextEntry(entry);
                jar.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                jar.closeEntry();
            }
        }
    }

    @BeforeEach
    void serveNewJar() throws IOException {
        installedJar = dir.resolve("installed.jar");
        // Installed jar: Changed holds old content, Kept is shared, and Removed is absent from the
        // new jar.
        writeJar(installedJar, "a/Changed.class", "old", "a/Kept.class", kept, "a/Removed.class", "gone");
        newJar = dir.resolve("new.jar");
        // New jar: Added comes first, so Kept and Changed sit at offsets that differ from the
        // installed jar.
        writeJar(newJar, "a/Added.class", "new entry in front", "a/Kept.class", kept, "a/Changed.class", "new");
        newBytes = Files.readAllBytes(newJar);

        // Answers byte ranges only, as the update server does.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/new.jar", exchange -> {
            // A header such as bytes=100-199 gives first 100 and last 199. The last byte is
            // included in the range.
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring("bytes=".length()).split("-");
            int first = Integer.parseInt(range[0]), last = Integer.parseInt(range[1]);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + newBytes.length);
            // 206 Partial Content with length last - first + 1, so 100-199 sends 100 bytes.
            exchange.sendResponseHeaders(206, last - first + 1);
            try (var body = exchange.getResponseBody()) {
                body.write(newBytes, first, last - first + 1);
            }
        });
        server.start();
        jarUrl = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/new.jar");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    /** Plans as UpdateService.planDownload does, then applies as its download does. */
    private JarPatchPlan patch(Path out, String sha256, UpdateProgress progress) throws IOException {
        // The offset is taken from the local copy of the new jar, and everything from it to the
        // end is fetched as the tail.
        long centralDirectoryOffset = ZipCentralDirectory.readFromFile(newJar).centralDirectoryOffset;
        Map<String, String> headers = Map.of("User-Agent", "test");
        // This source has no progress object, so the tail fetch is not counted in the progress
        // checked later.
        byte[] tail = new HttpRangeSource(jarUrl, headers, null).readBytes(centralDirectoryOffset, newBytes.length);
        var directory = ZipCentralDirectory.parseTail(tail, centralDirectoryOffset, newBytes.length);
        // The plan compares the installed directory with the new one to decide which entries are
        // reused and which are fetched.
        var plan = JarPatcher.plan(ZipCentralDirectory.readFromFile(installedJar), directory);
        // Apply takes the tail already fetched and a second source that reports to progress for
        // the entry ranges.
        JarPatcher.apply(plan, installedJar, tail, new HttpRangeSource(jarUrl, headers, progress), out, sha256, progress);
        return plan;
    }

    @Test
    void buildsTheNewJarFromTheInstalledOneAndTheChangedRanges() throws Exception {
        // The hex SHA-256 of the served bytes, which the patched file has to match.
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(newBytes));
        Path out = dir.resolve("patched.jar");
        var progress = new UpdateProgress();

        var plan = patch(out, sha256, progress);

        assertArrayEquals(newBytes, Files.readAllBytes(out));
        // Kept is the one reused entry. Added and Changed are the two fetched.
        assertEquals(1, plan.entriesReused);
        assertEquals(2, plan.entriesFetched);
        // The kept entry came from the installed jar, not over the network.
        assertEquals(plan.getTotalDownload(), progress.getBytesDone());
        // The counted download stays below the jar's size minus the 8000 bytes of Kept, so Kept's
        // bytes were not fetched.
        assertTrue(progress.getBytesDone() < newBytes.length - kept.length());
    }

    @Test
    void aChecksumMismatchLeavesNoJarBehind() {
        Path out = dir.resolve("patched.jar");

        // Sixty-four zeros is a well-formed hex digest that does not match the jar, so apply
        // throws an IOException.
        assertThrows(IOException.class, () -> patch(out, "0".repeat(64), new UpdateProgress()));
        // After the failed check, no file remains at the output path.
        assertFalse(Files.exists(out));
    }
}
