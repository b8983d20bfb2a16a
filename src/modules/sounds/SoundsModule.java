/*
 * Module loader for sound data and the listeners that play sounds during dungeon play. load builds
 * a new ModuleData, adds one file loader per sound data file, then adds one interaction object per
 * sound trigger, each given the shared GameContextService. preloadFiles contributes nothing.
 */
package modules.sounds;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.AbilitySoundPackFileLoader;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.MonsterSoundPackFileLoader;
import dot.loading.fileloader.SoundTablesFileLoader;
import dot.loading.fileloader.SoundsFileLoader;
import dot.loading.fileloader.WeaponSoundPackFileLoader;

import java.util.ArrayList;

import modules.sounds.interaction.PlayBlinkerSound;
import modules.sounds.interaction.PlayBolsterSound;
import modules.sounds.interaction.PlayBookSound;
import modules.sounds.interaction.PlayConsumeSound;
import modules.sounds.interaction.PlayCraftingSound;
import modules.sounds.interaction.PlayDoorSounds;
import modules.sounds.interaction.PlayDropItemSound;
import modules.sounds.interaction.PlayEquipItemSound;
import modules.sounds.interaction.PlayLevelUpSound;
import modules.sounds.interaction.PlayLootContainerOpenedSound;
import modules.sounds.interaction.PlayLootItemSound;
import modules.sounds.interaction.PlayRepairSound;
import modules.sounds.interaction.PlaySalvageSound;
import modules.sounds.interaction.PlayShopSounds;
import modules.sounds.interaction.PlayUnequipItemSound;
import modules.sounds.interaction.PlayWoundSound;

public class SoundsModule implements IModuleLoader {

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		// The module name goes through JavaScanner.M, the same wrapper used on display strings in
		// the status effect above.
		return JavaScanner.M("Sounds");
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService service) {
		// null is returned rather than an empty list, so anything reading this result sees null
		// for this module.
		return null;
	}

	@Override
	public ModuleData load(GameContextService service) {
		ModuleData data = new ModuleData();

		// The sound definitions and sound tables each get a dedicated loader, unlike the
		// per-creature packs below, which all share the generic DataFileLoader.
		data.files.add(new SoundsFileLoader("/modules/sounds/data/sounds.xml"));
		data.files.add(new SoundTablesFileLoader("/modules/sounds/data/soundTables.xml"));

		// Monster Packs
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/rat.xml"));
		// Each creature pack is its own XML file under soundpacks. Adding another pack means
		// adding one more DataFileLoader line with its path.
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/snake.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/iguana.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/insect.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/spider.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/turkey.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/wildDog.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/wolf.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/friendlyWolf.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/human.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/bee.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/bloodleech.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/ravager.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/squirrel.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/insectSimple.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/spireSentinel.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/golem.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/bird.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/goat.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/bear.xml"));
		data.files.add(new DataFileLoader("/modules/sounds/data/soundpacks/caveWyrm.xml"));

		// Weapon, Ability, and Monster sound pack files
		data.files.add(new MonsterSoundPackFileLoader("/modules/sounds/data/monsterSoundPacks.xml"));
		// The three mapping files each use their own typed loader, one for monster, one for weapon
		// and one for ability packs. They are listed after every individual pack file.
		data.files.add(new WeaponSoundPackFileLoader("/modules/sounds/data/weaponSoundPacks.xml"));
		data.files.add(new AbilitySoundPackFileLoader("/modules/sounds/data/abilitySoundPacks.xml"));

		// Every interaction gets the same service instance. The sound classes in this package that
		// are constructed here only store that service in their constructors. Their listeners
		// attach to the event bus when subscribe is called, not at construction.
		data.dungeonInteractions.add(new PlayDoorSounds(service));
		data.dungeonInteractions.add(new PlayRepairSound(service));
		data.dungeonInteractions.add(new PlaySalvageSound(service));
		data.dungeonInteractions.add(new PlayBolsterSound(service));
		data.dungeonInteractions.add(new PlayLootContainerOpenedSound(service));
		data.dungeonInteractions.add(new PlayEquipItemSound(service));
		data.dungeonInteractions.add(new PlayUnequipItemSound(service));
		data.dungeonInteractions.add(new PlayShopSounds(service));
		data.dungeonInteractions.add(new PlayBookSound(service));
		data.dungeonInteractions.add(new PlayBlinkerSound(service));
		data.dungeonInteractions.add(new PlayConsumeSound(service));
		data.dungeonInteractions.add(new PlayLevelUpSound(service));
		data.dungeonInteractions.add(new PlayDropItemSound(service));
		data.dungeonInteractions.add(new PlayLootItemSound(service));
		data.dungeonInteractions.add(new PlayWoundSound(service));
		data.dungeonInteractions.add(new PlayCraftingSound(service));

		// The returned ModuleData carries both the file loaders and the interactions. Nothing here
		// subscribes or reads files itself.
		return data;
	}

}
