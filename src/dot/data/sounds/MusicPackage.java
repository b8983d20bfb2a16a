/*
 * Names an ordered list of music tracks under one key.
 */
package dot.data.sounds;

import java.util.ArrayList;

public class MusicPackage {
	public String key;
	public ArrayList<MusicTrack> musicTracks;
}
