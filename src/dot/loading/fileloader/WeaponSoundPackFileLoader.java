/*
 * Reads a weapon sound pack XML document and stores one pack per entry in the weapon sound pack
 * bank, keyed through LoadUtil.readKey. The crit, hit and miss sounds are looked up by key in the
 * sound table bank, so sound tables must be loaded first. The source is "modules/" plus the file
 * name when outside loading is on, and the file cache otherwise.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.sounds.SoundTableBank;
import dot.data.sounds.WeaponSoundPack;
import dot.data.sounds.WeaponSoundPackBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.sounds.WeaponSoundPackXml;
import dot.loading.xml.sounds.WeaponSoundPacksXml;

import dalrovel.StringUtils;

public class WeaponSoundPackFileLoader implements IFileLoader {
	private String file;

	public WeaponSoundPackFileLoader(String file) {
		this.file = file;
	}
	
	@Override
	public String getFile() {
		return file;
	}
	
	@Override
	public void load() {
		WeaponSoundPacksXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, WeaponSoundPacksXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, WeaponSoundPacksXml.class);
		}
		loadWeaponSoundPacks(data);
	}
	
	private void loadWeaponSoundPacks(WeaponSoundPacksXml weaponSoundPacksXml) {

		for(WeaponSoundPackXml weaponSoundPackXml : weaponSoundPacksXml.weaponSoundPacks) {
			WeaponSoundPack weaponSoundPack = new WeaponSoundPack();
			weaponSoundPack.key = LoadUtil.readKey(weaponSoundPackXml.key);
			// Each of crit, hit and miss is looked up only when named; an absent one leaves that
			// field as a new pack starts with it.
			if(weaponSoundPackXml.crit != null) {
				weaponSoundPack.crit = SoundTableBank.instance.get(weaponSoundPackXml.crit);
			}
			if(weaponSoundPackXml.hit != null) {
				weaponSoundPack.hit = SoundTableBank.instance.get(weaponSoundPackXml.hit);
			}
			if(weaponSoundPackXml.miss != null) {
				weaponSoundPack.miss = SoundTableBank.instance.get(weaponSoundPackXml.miss);
			}
			
			WeaponSoundPackBank.instance.put(weaponSoundPack.key, weaponSoundPack);
		}
	}
}
