/*
 * Lists the two music player choices stored in GameSettingsConfig.musicPlayer.
 */
package dot.data.debug;

public enum MusicPlayerType {
	JOrbis,
	LWJGLOpenAL
}
