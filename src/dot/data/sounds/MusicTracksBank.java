/*
 * One shared registry of music tracks keyed by string, reached through the static instance.
 */
package dot.data.sounds;

import dot.data.Bank;

public class MusicTracksBank extends Bank<String, MusicTrack> {
public static MusicTracksBank instance = new MusicTracksBank();
private MusicTracksBank() { }
}
