package dot.update;

/**
 * Central directory record of a single zip entry. Sizes refer to the compressed data inside the
 * block that starts at {@link #localHeaderOffset} and ends right before the next entry block.
 */
public final class ZipEntryRecord {

	public final String name;

	/** 0 = stored, 8 = deflate. */
	public final int method;

	public final long crc;
	public final long compressedSize;
	public final long uncompressedSize;

	/** Absolute offset of this entry's local file header from the start of the archive. */
	public final long localHeaderOffset;

	/** Length of the entry block: local header, file name, extra field and compressed data. */
	long blockLength;

	/**
	 * blockLength stays 0 until fillBlockLengths sets it after all records are sorted.
	 */
	ZipEntryRecord(String name, int method, long crc, long compressedSize, long uncompressedSize, long localHeaderOffset) {
		this.name = name;
		this.method = method;
		this.crc = crc;
		this.compressedSize = compressedSize;
		this.uncompressedSize = uncompressedSize;
		this.localHeaderOffset = localHeaderOffset;
	}

	public long getBlockLength() {
		return blockLength;
	}

	/** True when both entries carry identical content. */
	public boolean sameContentAs(ZipEntryRecord other) {
		// Compares metadata, not bytes. Matching CRC, sizes and block length count as identical
		// content. localHeaderOffset is not compared, so the same entry at another position still
		// matches.
		return name.equals(other.name)
			&& method == other.method
			&& crc == other.crc
			&& compressedSize == other.compressedSize
			&& uncompressedSize == other.uncompressedSize
			&& blockLength == other.blockLength;
	}
}
