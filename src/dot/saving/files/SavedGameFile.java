/*
 * Serializable summary of one saved game: names, class, wisdom level, game date, version ids,
 * creation dates, directories and a saveType that takes one of the three byte constants. After
 * default deserialization, readObject fills playerClassText from playerClass when the stream left
 * it null.
 */
package dot.saving.files;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.util.Date;

public class SavedGameFile implements java.io.Serializable {
	private static final long serialVersionUID = 234685387860687534L;

	public static final byte SaveTypeStandard = 0;
	public static final byte SaveTypeAutoSave = 1;
	public static final byte SaveTypeQuickSave = 2;

	public String saveName;
	public String playerClass;
	public String playerClassKey;
	public String wisdomLevel;
	public String gameDate;
	
	public Float versionCompatibleId;
	public Float versionId;
	public Date saveCreationDate;
	public Date initialCreationDate;
	public byte saveType;
	public String saveDirectory;
	public String staticSaveDirectory;
	public String version;
	public LocalizableText playerClassText;

	private void readObject(java.io.ObjectInputStream stream) throws ClassNotFoundException, IOException {
		// Default reading must come first so that playerClass holds its stored value before the
		// fallback reads it.
		stream.defaultReadObject();

		if (playerClassText == null)
			playerClassText = LocalizableText.getCompatible(playerClass);
	}

}
