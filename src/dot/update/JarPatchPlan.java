package dot.update;

import java.util.ArrayList;
import java.util.List;

/**
 * How to build the new jar: its bytes up to the central directory, in file order, each piece
 * either copied from the installed jar or fetched from the server. The central directory and the
 * end record come last; they were already downloaded while planning.
 */
public final class JarPatchPlan {

    /** A run of bytes of the new jar. */
    public static final class Segment {
        /** Where the bytes go in the new jar. */
        public final long offset;
        public final long length;
        /** Where the bytes come from in the installed jar, or -1 when they are fetched. */
        public final long sourceOffset;

        Segment(long offset, long length, long sourceOffset) {
            this.offset = offset;
            this.length = length;
            this.sourceOffset = sourceOffset;
        }

        public boolean isFetched() {
            return sourceOffset < 0;
        }

        /** End of the bytes in the new jar, exclusive. */
        public long end() {
            return offset + length;
        }
    }

    public int entriesReused;
    public int entriesFetched;

    /** Every piece of the new jar before its central directory, in file order. */
    public final List<Segment> segments = new ArrayList<>();

    /** The fetched pieces alone, one request each. */
    public final List<Segment> fetchRanges = new ArrayList<>();

    /** Adds bytes copied from the installed jar, joining them to the piece before when both are contiguous there too. */
    void copy(long offset, long length, long sourceOffset) {
        Segment last = segments.isEmpty() ? null : segments.getLast();
        if (last != null && !last.isFetched() && last.sourceOffset + last.length == sourceOffset) {
            segments.set(segments.size() - 1, new Segment(last.offset, last.length + length, last.sourceOffset));
            return;
        }
        segments.add(new Segment(offset, length, sourceOffset));
    }

    /** Adds bytes to fetch, joining them to the piece before when that one is fetched too. */
    void fetch(long offset, long length) {
        Segment last = segments.isEmpty() ? null : segments.getLast();
        if (last != null && last.isFetched()) {
            Segment joined = new Segment(last.offset, last.length + length, -1);
            segments.set(segments.size() - 1, joined);
            fetchRanges.set(fetchRanges.size() - 1, joined);
            return;
        }
        Segment segment = new Segment(offset, length, -1);
        segments.add(segment);
        fetchRanges.add(segment);
    }

    /**
     * @return the bytes that have to be downloaded to apply this plan
     */
    public long getTotalDownload() {
        long total = 0;
        for (Segment range : fetchRanges) {
            total += range.length;
        }
        return total;
    }
}
