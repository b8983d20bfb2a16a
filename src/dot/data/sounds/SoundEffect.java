/*
 * Holds one sound effect's key, source file, raw bytes and volume.
 */
package dot.data.sounds;

public class SoundEffect {
	public String key;
	public String file;
	public byte[] data;
	public double volume;

	@Override
	public String toString() {
		return "SoundEffect[" + key + ", " + file + "]";
	}

	/**
	 * A volume of zero or below counts as unset and gives 1.0, so 0.5 stays 0.5 while 0 becomes 1.
	 */
	public double getVolume() {
		return this.volume > 0. ? this.volume : 1.;
	}
}
