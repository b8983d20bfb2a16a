/*
 * Holds the hit, crit and miss sound tables for a weapon.
 */
package dot.data.sounds;

public class WeaponSoundPack {
	public String key;
	public SoundTable hit;
	public SoundTable crit;
	public SoundTable miss;
}
