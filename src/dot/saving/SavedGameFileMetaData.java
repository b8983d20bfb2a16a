/*
 * Describes one saved game on disk and decides whether the running build may load it. The
 * comparator orders saves newest first. isCompatible checks the loaded SavedGameFile's version
 * fields against GameVersion and consults an override table when the compatible ids differ.
 */
package dot.saving;

import dot.GameVersion;
import dot.GameVersionValue;
import dot.saving.files.SavedGameFile;

import dalrovel.Interval;
import dalrovel.SimpleResult;
import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class SavedGameFileMetaData implements Serializable {

	private static final long serialVersionUID = 7937049782569175311L;

	public String filePath;
	public String fileName;
	public Date fileCreationDate;
	public SavedGameFile file;
	
	
	/**
	 * Sorts by creation date in descending order, so the newest save comes first; null metadata
	 * entries go last.
	 */
	public static final Comparator<SavedGameFileMetaData> creationDateComparator = Comparator.nullsLast(
			Comparator.comparing((SavedGameFileMetaData savedGameFile) -> savedGameFile.fileCreationDate)
			.reversed());
	
	
	// Versions whose saves are still accepted by a differing compatible id.
	private static final Map<Float, Interval<GameVersionValue>> compatibilityOverrideMap = Map.of(
			5.92f, Interval.from(GameVersionValue.v0_5_17_beta()).toOpen(GameVersionValue.v0_5_17()));
	
	
	/**
	 * Every rejection returns the same failure text; a save passes only if its file and both
	 * version fields exist and the version checks below succeed.
	 */
	@NotNull
	public SimpleResult isCompatible() {
		if (file == null) return SimpleResult.Fail("Incompatible version (older versions can be downloaded through Steam).");
		
		if (file.versionId == null) {
			return SimpleResult.Fail("Incompatible version (older versions can be downloaded through Steam).");
		}
		if (file.versionCompatibleId == null) {
			return SimpleResult.Fail("Incompatible version (older versions can be downloaded through Steam).");
		}
		
		// Saves written by a newer build are refused even when the compatible id matches.
		if (file.versionId > GameVersion.versionId) {
			return SimpleResult.Fail("Incompatible version (older versions can be downloaded through Steam).");
		}
		
		if (!file.versionCompatibleId.equals(GameVersion.versionCompatibleId)) {
			// A differing id is still accepted when the running build's id, such as 5.92, maps to
			// an interval containing the save's version, here from the 0.5.17 beta to an open end
			// at 0.5.17.
			Interval<GameVersionValue> versionInterval = compatibilityOverrideMap.get(GameVersion.versionCompatibleId);
			if (versionInterval == null || !versionInterval.contains(GameVersionValue.of(file.version))) {
				return SimpleResult.Fail("Incompatible version (older versions can be downloaded through Steam).");
			}
		}		
		return SimpleResult.Success();
	}

}
