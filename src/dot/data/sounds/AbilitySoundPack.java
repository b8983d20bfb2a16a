/*
 * Holds the sound effects for an ability's activation, hit and miss, plus a hit delay.
 */
package dot.data.sounds;

public class AbilitySoundPack {
	public String key;
	public SoundEffect activate;
	public SoundEffect hit;
	public SoundEffect miss;
	public int hitDelay;
}
