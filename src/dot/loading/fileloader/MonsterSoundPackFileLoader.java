/*
 * Reads monster sound-pack XML and registers each pack in MonsterSoundPackBank under its key.
 * load() chooses between the "modules/" path and the cache, loadMonsterSoundPacks walks the
 * entries, and load(MonsterSoundPackXml) builds one pack. Every event slot goes through
 * LoadUtil.getSoundOrSoundTable, so an attribute can name either a single sound or a sound table.
 * MonstersFileLoader validates a monster's monsterSoundPack key against this bank through
 * checkRequirement, so packs should be loaded before monsters that name them.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.sounds.MonsterSoundPack;
import dot.data.sounds.MonsterSoundPackBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.sounds.MonsterSoundPackXml;
import dot.loading.xml.sounds.MonsterSoundPacksXml;

import dalrovel.StringUtils;

public class MonsterSoundPackFileLoader implements IFileLoader{

	/**
	 * Null when the no-argument constructor is used. In that case only load(MonsterSoundPackXml)
	 * is usable.
	 */
	private String file;
	@Override
	public String getFile() { return file; }
	public MonsterSoundPackFileLoader(String file) { this.file = file; }
	public MonsterSoundPackFileLoader() {}
	
	@Override
	public void load() {
		
		MonsterSoundPacksXml data = null;
		
		if(GameSettings.outsideLoad){
			data = StringUtils.readXmlOutside("modules/"+ file, MonsterSoundPacksXml.class);
		}
		else{
			data = CacheLoadUtil.loadXmlFile(file, MonsterSoundPacksXml.class);
		}
		// Unlike the monster and behavior loaders, no null check is made, so a null
		// monsterSoundPacks list fails inside the loop with a NullPointerException.
		loadMonsterSoundPacks(data);
	}
	
	private void loadMonsterSoundPacks(MonsterSoundPacksXml monsterSoundPacksXml) {
		
		for(MonsterSoundPackXml monsterSoundPackXml : monsterSoundPacksXml.monsterSoundPacks){
			
			load(monsterSoundPackXml);
		}
	}

	public void load(MonsterSoundPackXml monsterSoundPackXml) {
		
		MonsterSoundPack monsterSoundPack = new MonsterSoundPack();
		// The key goes through LoadUtil.readKey, and the put below uses that processed key rather
		// than the raw attribute, so lookups must match the processed form.
		monsterSoundPack.key = LoadUtil.readKey(monsterSoundPackXml.key);
		
		// All eleven event slots are filled the same way, one getSoundOrSoundTable call per XML
		// attribute, with no slot depending on another.
		monsterSoundPack.crit = 				LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.crit);
		monsterSoundPack.hit = 					LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.hit);
		monsterSoundPack.miss = 				LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.miss);
		monsterSoundPack.onSight = 				LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onSight);
		
		monsterSoundPack.onAttack = 			LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onAttack);
		monsterSoundPack.onAttacked = 			LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onAttacked);
		monsterSoundPack.onDeath = 				LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onDeath);
		monsterSoundPack.onMove = 				LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onMove);
		monsterSoundPack.onDodge = 				LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onDodge);
		monsterSoundPack.onTurn = 				LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onTurn);
		monsterSoundPack.onTurnAggressive = 	LoadUtil.getSoundOrSoundTable(monsterSoundPackXml.onTurnAggressive);
		
		MonsterSoundPackBank.instance.put(monsterSoundPack.key, monsterSoundPack);
	}
}
