package dot.update;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Builds the new jar out of the installed one: entries whose content did not change are copied
 * from the local jar, only the others are downloaded.
 */
public final class JarPatcher {
    private static final int BUFFER_SIZE = 64 * 1024;

    private JarPatcher() {
    }

    /**
     * Works out which entry blocks of {@code target} can be copied from the installed jar.
     *
     * @param installed the running jar's directory, or null to fetch everything
     */
    public static JarPatchPlan plan(ZipCentralDirectory installed, ZipCentralDirectory target) {
        JarPatchPlan plan = new JarPatchPlan();
        long at = 0;
        for (ZipEntryRecord entry : target.entries) {
            // Anything in front of the first local header is fetched as it is.
            if (entry.localHeaderOffset > at) {
                plan.fetch(at, entry.localHeaderOffset - at);
            }
            ZipEntryRecord old = installed == null ? null : installed.byName.get(entry.name);
            if (old != null && old.sameContentAs(entry)) {
                plan.copy(entry.localHeaderOffset, entry.getBlockLength(), old.localHeaderOffset);
                plan.entriesReused++;
            } else {
                plan.fetch(entry.localHeaderOffset, entry.getBlockLength());
                plan.entriesFetched++;
            }
            at = entry.localHeaderOffset + entry.getBlockLength();
        }
        // Only an archive without entries has bytes left before its central directory here.
        if (at < target.centralDirectoryOffset) {
            plan.fetch(at, target.centralDirectoryOffset - at);
        }
        return plan;
    }

    /**
     * Writes the new jar to {@code outJar}: the planned pieces, then {@code newTail}, and checks
     * the SHA-256 of the result. A cancelled, failed or mismatching build leaves no file behind.
     *
     * @param newTail the new central directory and end record, fetched while planning
     */
    public static void apply(JarPatchPlan plan, Path installedJar, byte[] newTail, HttpRangeSource source, Path outJar,
                             String sha256Hex, UpdateProgress progress) throws IOException {
        progress.setPhase(UpdateProgress.Phase.Downloading);
        progress.setBytesTotal(plan.getTotalDownload());

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA-256 is not available", e);
        }

        boolean verified = false;
        try {
            try (OutputStream out = new DigestOutputStream(new BufferedOutputStream(Files.newOutputStream(outJar), BUFFER_SIZE), digest);
                 RandomAccessFile installed = plan.entriesReused > 0 ? new RandomAccessFile(installedJar.toFile(), "r") : null) {
                byte[] buffer = new byte[BUFFER_SIZE];
                for (JarPatchPlan.Segment segment : plan.segments) {
                    if (progress.isCancelled()) {
                        throw new IOException("Download cancelled.");
                    }
                    if (segment.isFetched()) {
                        source.readTo(segment.offset, segment.end(), out);
                        continue;
                    }
                    installed.seek(segment.sourceOffset);
                    long remaining = segment.length;
                    while (remaining > 0) {
                        int count = (int) Math.min(buffer.length, remaining);
                        installed.readFully(buffer, 0, count);
                        out.write(buffer, 0, count);
                        remaining -= count;
                    }
                }
                out.write(newTail);
            }

            progress.setPhase(UpdateProgress.Phase.Verifying);
            String actual = HexFormat.of().formatHex(digest.digest());
            if (!actual.equalsIgnoreCase(sha256Hex)) {
                throw new IOException("The downloaded update does not match its checksum.");
            }
            verified = true;
        } finally {
            if (!verified) {
                Files.deleteIfExists(outJar);
            }
        }
    }
}
