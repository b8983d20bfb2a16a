/*
 * Describes a music track by key, its file and a separate intro file.
 */
package dot.data.sounds;

public class MusicTrack {
	public String key;
	public String file;
	public String introFile;
}
