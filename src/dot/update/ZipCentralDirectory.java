/*
 * Locates the end of central directory record in a zip file's last bytes, reads the central
 * directory it points to, and turns each fixed 46-byte header into a ZipEntryRecord. readFromFile
 * does the file reading and hands the tail bytes to parseTail. parseTail checks the end record
 * against the expected offset, rejects zip64 markers, sorts the entries by local header offset and
 * derives each entry's block length from the gap to the next header.
 */
package dot.update;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the central directory of a zip archive from its trailing bytes. Offsets are absolute
 * file offsets.
 */
public final class ZipCentralDirectory {

	/**
	 * Both signatures are compared as little-endian ints, so they match the byte order found in
	 * the file.
	 */
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int CENTRAL_HEADER_SIGNATURE = 0x02014b50;
	/**
	 * Fixed size of the end record without its comment; the comment length field sits in its last
	 * two bytes, at +20.
	 */
	private static final int EOCD_MIN_LENGTH = 22;
	/**
	 * Largest comment the 16-bit length field can declare, so the end record always lies within
	 * the last 65557 bytes.
	 */
	private static final int EOCD_MAX_COMMENT = 65535;
	private static final int CENTRAL_HEADER_LENGTH = 46;

	/** Entries sorted by their position in the local header area. */
	public final List<ZipEntryRecord> entries;
	public final Map<String, ZipEntryRecord> byName;

	/** Where the central directory starts in the source archive. */
	public final long centralDirectoryOffset;

	/** Total size of the source archive. */
	public final long fileSize;

	private ZipCentralDirectory(List<ZipEntryRecord> entries, long centralDirectoryOffset, long fileSize) {
		this.entries = Collections.unmodifiableList(entries);
		this.centralDirectoryOffset = centralDirectoryOffset;
		this.fileSize = fileSize;
		HashMap<String, ZipEntryRecord> map = new HashMap<>(entries.size() * 2);
		// Filled in sorted order, so when two records share a name the one with the higher local
		// header offset wins.
		for (ZipEntryRecord entry : entries)
			map.put(entry.name, entry);
		this.byName = Collections.unmodifiableMap(map);
	}

	/** Bytes of the archive occupied by the central directory and the end record. */
	public long getTailLength() {
		// Equals the length of the tail array given to parseTail.
		return fileSize - centralDirectoryOffset;
	}

	public static ZipCentralDirectory readFromFile(Path path) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "r")) {
			long fileSize = file.length();
			// the end record carries the tail length, so find it first within the last N bytes
			int probeLength = (int) Math.min(fileSize, EOCD_MAX_COMMENT + (long) EOCD_MIN_LENGTH);
			byte[] probe = new byte[probeLength];
			file.seek(fileSize - probeLength);
			file.readFully(probe);
			int eocd = findEndRecord(probe);
			if (eocd < 0)
				throw new IOException("No zip end record found in " + path);
			ByteBuffer eocdBuffer = ByteBuffer.wrap(probe).order(ByteOrder.LITTLE_ENDIAN);
			// The offset is stored at +16 as an unsigned 32-bit value, hence the mask to long.
			long centralDirectoryOffset = eocdBuffer.getInt(eocd + 16) & 0xFFFFFFFFL;
			long tailLength = fileSize - centralDirectoryOffset;
			// An offset at or past the end of the file leaves nothing to read, and a tail longer
			// than Integer.MAX_VALUE cannot fit in one array.
			if (tailLength <= 0 || tailLength > Integer.MAX_VALUE)
				throw new IOException("Central directory offset out of range in " + path);
			byte[] tail = new byte[(int) tailLength];
			file.seek(centralDirectoryOffset);
			file.readFully(tail);
			return parseTail(tail, centralDirectoryOffset, fileSize);
		}
	}

	/** Parses a central directory tail that starts at {@code centralDirectoryOffset} of a {@code fileSize} archive. */
	public static ZipCentralDirectory parseTail(byte[] tail, long centralDirectoryOffset, long fileSize) throws IOException {
		// Searched again because the end record's index in the tail differs from its index in the
		// probe.
		int eocd = findEndRecord(tail);
		if (eocd < 0)
			throw new IOException("No zip end record found in central directory tail");
		ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
		int entryCount = buffer.getShort(eocd + 10) & 0xFFFF;
		long declaredSize = buffer.getInt(eocd + 12) & 0xFFFFFFFFL;
		long declaredOffset = buffer.getInt(eocd + 16) & 0xFFFFFFFFL;
		// These all-ones values are the zip64 markers meaning the real values live in zip64
		// records, which this parser does not read.
		if (entryCount == 0xFFFF || declaredSize == 0xFFFFFFFFL || declaredOffset == 0xFFFFFFFFL)
			throw new IOException("zip64 archives are not supported by the updater");
		// Callers passing their own bytes must supply the same offset that the end record
		// declares.
		if (declaredOffset != centralDirectoryOffset)
			throw new IOException("Central directory offset mismatch: end record says " + declaredOffset + ", expected " + centralDirectoryOffset);
		// The directory must end before the end record, which starts at index eocd.
		if (declaredSize > eocd)
			throw new IOException("Central directory size exceeds the tail");
		ArrayList<ZipEntryRecord> entries = new ArrayList<>(entryCount);
		int at = 0;
		for (int i = 0; i < entryCount; i++) {
			// Each header must fit fully before the end record and start with the header
			// signature, so a wrong entry count or a misaligned step fails here.
			if (at + CENTRAL_HEADER_LENGTH > eocd || buffer.getInt(at) != CENTRAL_HEADER_SIGNATURE)
				throw new IOException("Corrupt central directory at entry " + i);
			int method = buffer.getShort(at + 10) & 0xFFFF;
			long crc = buffer.getInt(at + 16) & 0xFFFFFFFFL;
			long compressedSize = buffer.getInt(at + 20) & 0xFFFFFFFFL;
			long uncompressedSize = buffer.getInt(at + 24) & 0xFFFFFFFFL;
			int nameLength = buffer.getShort(at + 28) & 0xFFFF;
			int extraLength = buffer.getShort(at + 30) & 0xFFFF;
			int commentLength = buffer.getShort(at + 32) & 0xFFFF;
			long localHeaderOffset = buffer.getInt(at + 42) & 0xFFFFFFFFL;
			if (compressedSize == 0xFFFFFFFFL || uncompressedSize == 0xFFFFFFFFL || localHeaderOffset == 0xFFFFFFFFL)
				throw new IOException("zip64 entry sizes are not supported by the updater");
			int nameStart = at + CENTRAL_HEADER_LENGTH;
			if (nameStart + nameLength > eocd)
				throw new IOException("Corrupt central directory at entry " + i);
			String name = new String(tail, nameStart, nameLength, StandardCharsets.UTF_8);
			entries.add(new ZipEntryRecord(name, method, crc, compressedSize, uncompressedSize, localHeaderOffset));
			// The variable parts follow the 46 fixed bytes: a 12-byte name, 4-byte extra field and
			// no comment move at forward by 62.
			at = nameStart + nameLength + extraLength + commentLength;
		}
		// Sorting puts each entry's successor next in the list, which fillBlockLengths relies on.
		entries.sort((a, b) -> Long.compare(a.localHeaderOffset, b.localHeaderOffset));
		fillBlockLengths(entries, centralDirectoryOffset);
		return new ZipCentralDirectory(entries, centralDirectoryOffset, fileSize);
	}

	private static void fillBlockLengths(List<ZipEntryRecord> sorted, long centralDirectoryOffset) throws IOException {
		for (int i = 0; i < sorted.size(); i++) {
			ZipEntryRecord entry = sorted.get(i);
			// Headers at 0 and 120 with the directory at 300 give lengths 120 and 180; two entries
			// at the same offset give 0 and are rejected.
			long blockEnd = i + 1 < sorted.size() ? sorted.get(i + 1).localHeaderOffset : centralDirectoryOffset;
			entry.blockLength = blockEnd - entry.localHeaderOffset;
			if (entry.blockLength <= 0)
				throw new IOException("Overlapping zip entries at " + entry.name);
		}
	}

	private static int findEndRecord(byte[] buffer) {
		ByteBuffer wrapped = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
		// Scans backwards so the match nearest the end is tried first; a buffer under 22 bytes
		// skips the loop and returns -1.
		for (int at = buffer.length - EOCD_MIN_LENGTH; at >= 0; at--) {
			if (wrapped.getInt(at) != EOCD_SIGNATURE)
				continue;
			int commentLength = wrapped.getShort(at + 20) & 0xFFFF;
			// Only a record whose comment ends exactly at the buffer's end is accepted, so
			// matching bytes inside a comment or entry data are skipped.
			if (at + EOCD_MIN_LENGTH + commentLength == buffer.length)
				return at;
		}
		return -1;
	}
}
