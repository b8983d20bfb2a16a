/*
 * Pairs a path with a name and orders entries by path using FileUtils.stringPathComparator, then
 * by name with a null-safe string comparator.
 */
package dot.loading.filecache;

import dalrovel.FileUtils;
import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.Comparator;

public class FileData implements Comparable<FileData>, Serializable {
	private static final long serialVersionUID = -5287930606529148016L;
	public String path;
	public String name;

	public FileData(String path, String name){
		this.path = path;
		this.name = name;
	}

	@Override
	public String toString(){
		return path +", " + name;
	}

	/**
	 * A null FileData sorts before any non-null one. For example, two entries with equal paths are
	 * ordered by their names.
	 */
	public static final Comparator<FileData> comparator = Comparator.nullsFirst(
		Comparator.comparing((FileData fileData) -> fileData.path, FileUtils.stringPathComparator)
			.thenComparing((fileData) -> fileData.name, StringUtils.nullSafeComparator)
	);

	@Override
	public int compareTo(@NotNull FileData fileData) {
		return comparator.compare(this, fileData);
	}
}
