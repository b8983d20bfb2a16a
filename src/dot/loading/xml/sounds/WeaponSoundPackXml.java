package dot.loading.xml.sounds;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class WeaponSoundPackXml implements Serializable {
	private static final long serialVersionUID = 4492080797605386153L;
	
	/**
	 * Weapon packs carry only hit, crit and miss sounds, each null when absent.
	 */
	public String key;
	public String hit;
	public String crit;
	public String miss;
	
}
