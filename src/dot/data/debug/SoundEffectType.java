/*
 * Lists the three sound effect choices stored in GameSettingsConfig.soundPlayer.
 */
package dot.data.debug;

public enum SoundEffectType {
	JavaClip,
	JavaSourceLine,
	LWJGLOpenAL
}
