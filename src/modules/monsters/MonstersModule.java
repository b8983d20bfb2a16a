/*
 * Registers the monster content of one module by returning a new ModuleData whose files list holds
 * one file loader per data source. The class has no fields, so each call to load builds its list
 * from scratch. The only part of the context that load reads is zoomSettings, and only the image
 * and sprite loaders receive it. The list starts with the images, sprites, features, monster
 * abilities and loot tables files, then names monster files either one at a time or through folder
 * wildcards. getCacheSetting, getName and preloadFiles return fixed values and play no part in
 * building the list.
 */
package modules.monsters;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.FeaturesFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.LootTablesFileLoader;
import dot.loading.fileloader.MonsterAbilitiesFileLoader;
import dot.loading.fileloader.MonstersFileLoader;
import dot.loading.fileloader.SpritesFileLoader;

import java.util.ArrayList;

/**
 * Holds no state, so each method's result depends only on its arguments and the fixed paths
 * written below.
 */
public class MonstersModule implements IModuleLoader {

	/**
	 * Always reports the Standard cache setting, whatever context the module is used in.
	 */
	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	/**
	 * Returns null instead of a list, so this module supplies no loaders for the preload step, and
	 * the context argument is not read.
	 */
	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
		return null;
	}

	/**
	 * The display name is the literal Monsters passed through JavaScanner.M, with nothing added
	 * around it.
	 */
	@Override
	public String getName() {
		return JavaScanner.M("Monsters");
	}

	/**
	 * Appends to data.files in the order written here, so a consumer that walks the list front to
	 * back meets the images and sprites loaders before any monster definition file.
	 */
	@Override
	public ModuleData load(GameContextService context) {
		// A new ModuleData is made on every call, so lists returned by separate calls are never
		// the same object.
		ModuleData data = new ModuleData();
		// Image and sprite loaders are the only ones built with context.zoomSettings; every
		// DataFileLoader, MonstersFileLoader and other loader gets just a path.
		data.files.add(new ImagesFileLoader("/modules/monsters/data/images.xml", context.zoomSettings));
		data.files.add(new SpritesFileLoader("/modules/monsters/data/sprites.xml", context.zoomSettings));
		// Features, monster abilities and loot tables each come from a single XML file at the
		// module's data root, and all three are registered before any file under monsters/.
		data.files.add(new FeaturesFileLoader("/modules/monsters/data/features.xml"));
		data.files.add(new MonsterAbilitiesFileLoader("/modules/monsters/data/monsterAbilities.xml"));
		data.files.add(new LootTablesFileLoader("/modules/monsters/data/lootTables.xml"));
		// From here on most entries are DataFileLoader instances for one monster file each,
		// grouped by folder under monsters/; spawner.xml in the basic folder comes first.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/basic/spawner.xml"));
		// The bandit folder is listed file by file, twelve entries, so a new file placed in that
		// folder is not picked up by this module until a line for it is added here.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/testDog.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/banditTent.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/wildDog.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/simpleton.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/forager.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/lowlife.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/poacher.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/thug.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/highwayman.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/oaf.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/deadeye.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/bandit/chieftain.xml"));
		// The undead folder, thirteen explicit files, including variants that share a base name
		// such as the three undead_zombie files and the four undead_lich files.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_zombie.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_zombie_armored.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_zombie_toxic.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_skeleton.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_skeleton_bow.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_skeleton_deranged.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_lich.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_lich_green.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_lich_orange.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/undead_lich_red.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/spiritfire_elemental.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/spiritfire_elemental_magenta.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/undead/crypt_scorpion.xml"));
		// The blood and castle folders and one wildlife file come before the city group;
		// wildTurkey.xml is registered here rather than inside the main wildlife block further
		// down.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/blood/bloodleech.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/blood/bloodCocoon.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/blood/ravager.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/blood/ravager_elite.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/castle/livingstatue.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/wildTurkey.xml"));
		// The city folder, twenty-one files, each on its own line.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/shopkeeper.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/civilian.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/adventurer.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/adventurerAngryNoob.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/adventurerTough.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/townGuardSword.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/townGuardBow.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/townGuardCaptain.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/townGuardCaptainAridax.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/townGuardCaptainStonewardens.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/governor.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/farmer.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/farmTurkey.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/weaponMaker.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/magicMushroom.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/druidSeeker.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/druidSteward.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/sagohai.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/savo.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/woodcutter.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/city/courier.xml"));
		// The eto and ghost folders and the first nyserium file; the other nyserium files are
		// registered later, after banditElites.xml.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/eto/sprite.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/eto/fairy.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/eto/kirn.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/ghost/fayde.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/nyserium/lycan.xml"));
		// The player folder, seven files listed one by one.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/player/friendly_bear.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/player/friendly_hawk.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/player/friendly_wolf.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/player/plant_sprout.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/player/turkey_friendly.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/player/friendly_hedgehog.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/player/friendly_cinderling.xml"));
		// The main wildlife block, thirty-three files; together with wildTurkey.xml above and
		// fire_frog.xml near the end, the wildlife folder is always named file by file rather than
		// by a wildcard.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/hedgehog.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/hedgehogBig.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/rabidSquirrel.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/rattus.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/ratBig.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/mole.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/caveRat.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/squirrel_friendly.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/vineSnake.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/dwellingSnake.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/juniorIguana.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/lazyIguana.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/normalSizedIguana.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/scorpion.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/centipede.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/demonCentipede.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/webberSpider.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/bitingSpider.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/spiderEggs.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/spiderEggsEasy.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/caveSpider.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/bee.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/wolf.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/hawk.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/caveBeetle.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/spittingBeetle.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/hornedBeetle.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/spireSentinel.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/golem.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/caveWyrm.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/mountainGoat.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/blackBear.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/brownBear.xml"));
		// These four paths end in a * wildcard instead of a file name, so each names a whole
		// folder; which files match is decided inside DataFileLoader, not in this method.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/desert/*"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/tempestorder/*"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/tyros/shared/*"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/tyros/*"));
		// The wizard folder, seven explicit files.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wizard/thunderSpider.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wizard/iceSpider.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wizard/fireSpider.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wizard/crimsonGuardSword.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wizard/crimsonGuardHammer.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wizard/crimsonGuardCrossbow.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wizard/moreldRothk.xml"));
		// The only MonstersFileLoader in the list; it reads banditElites.xml from the data root
		// rather than from a monsters/ subfolder, while every other monster entry uses
		// DataFileLoader.
		data.files.add(new MonstersFileLoader("/modules/monsters/data/banditElites.xml"));
		// The remaining five nyserium files, registered apart from lycan.xml, which appears
		// earlier in the list.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/nyserium/nyris_seed.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/nyserium/nyris_vine.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/nyserium/vireling.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/nyserium/nyris_maw.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/nyserium/nyris_corrupted_human.xml"));
		// For the streeal and dreamcave folders, each folder's images wildcard is registered
		// immediately before the matching monster-data wildcard.
		data.files.add(new ImagesFileLoader("/modules/monsters/data/images/streeal/*", context.zoomSettings));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/streeal/*"));
		data.files.add(new ImagesFileLoader("/modules/monsters/data/images/dreamcave/*", context.zoomSettings));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/dreamcave/*"));
		// The dreamgolem files are named explicitly, with dream_golem_shared.xml first among the
		// four.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/dreamgolem/dream_golem_shared.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/dreamgolem/dreamspire_sentinel.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/dreamgolem/flower_golem.xml"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/dreamgolem/mossy_golem.xml"));
		// One more single wildlife file, registered apart from the main wildlife block.
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/wildlife/fire_frog.xml"));
		// The tempestorder images wildcard is added last, after the tempestorder data wildcard
		// that appears near the middle of the list.
		data.files.add(new ImagesFileLoader("/modules/monsters/data/images/tempestorder/*", context.zoomSettings));
		// The filled ModuleData goes back to the caller, and the module keeps no reference to it.
		return data;
	}

}
