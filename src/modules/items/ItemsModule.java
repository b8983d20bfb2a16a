/*
 * Declares the module that supplies every item, armor, weapon, loot and enchantment data file. It
 * reports a name and the standard cache setting and offers no preload loaders. Its load method is
 * the one with real content: it builds a new ModuleData and appends one file loader per data file,
 * choosing the loader class per file, so the kind of loader, not the folder, decides how each file
 * is handled. Image data comes first, then items, armor and weapons, then item lists, loot tables
 * and enchantments.
 */
package modules.items;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.EnchantmentsFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.ItemFileLoader;
import dot.loading.fileloader.ItemListsFileLoader;
import dot.loading.fileloader.LootTablesFileLoader;

import java.util.ArrayList;

public class ItemsModule implements IModuleLoader {

	@Override
	public String getName() {
		return JavaScanner.M("Items");
	}

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
		// Returns null instead of an empty list; any caller has to allow for null here.
		return null;
	}

	@Override
	public ModuleData load(GameContextService context) {
		// A new ModuleData is built on every call, so repeated loads never share or grow a
		// previous files collection.
		ModuleData moduleData = new ModuleData();
		// The image data file is added ahead of the autoload image pattern on the next line.
		moduleData.files.add(new DataFileLoader("/modules/items/data/images.xml"));
		// The only loader here that reads from the context; context.zoomSettings is dereferenced,
		// so a null context throws NullPointerException at this point.
		moduleData.files.add(new ImagesFileLoader("/modules/items/data/images/autoload/*", context.zoomSettings));
		
		
		// Files in this group mix DataFileLoader and ItemFileLoader; changing which loader handles
		// a file means changing the class used on its line, not its path.
		moduleData.files.add(new DataFileLoader("/modules/items/data/items/misc.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/skillBooks.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/loreBooks.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/foods.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/rings.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/necklaces.xml"));
		
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/medicine.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/plants.xml"));
		// Potions and equipment sit among ItemFileLoader files but are given DataFileLoader.
		moduleData.files.add(new DataFileLoader("/modules/items/data/items/potions.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/special.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/items/equipment.xml"));
		

		//armor
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/clothing.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/farmer.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/peasant.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/worker.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/civilian.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/governor.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/padded.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/leather.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/savage.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/emberhide.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/wyrmskin.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/traveller.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/poacher.xml"));		
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/hunter.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/woodsman.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/archer.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/marksman.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/sharpshooter.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/chain.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/brigandine.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/scale.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/ringmail.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/mercenary.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/berserker.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/meshweave.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/bonesplint.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/misc.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/soldier.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/vanguard.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/adamant.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/felforged.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/lamellar.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/squire.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/banded.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/impervious.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/crimson.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/noset.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/banditelite.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/robes.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/stonewardens.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/gremlin.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/stormbringer.xml"));	
		// Has its own file, separate from the stormbringer.xml on the line above.
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/stormbringer_hunter.xml"));	
		moduleData.files.add(new DataFileLoader("/modules/items/data/armor/attuned.xml"));	
		

		//weapon
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/axes.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/bows.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/crossbows.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/daggers.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/flails.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/maces.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/staffs.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/swords.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/weapons/unarmed.xml"));	
		moduleData.files.add(new ItemFileLoader("/modules/items/data/weapons/experimental.xml"));	
		
		// Recipe and furniture files use DataFileLoader, while the discovery, ability and
		// enchantment scroll files use ItemFileLoader.
		moduleData.files.add(new DataFileLoader("/modules/items/data/items/recipeItems.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/skillDiscoveryItems.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/abilityItems.xml"));
		moduleData.files.add(new ItemFileLoader("/modules/items/data/items/enchantmentScrolls.xml"));
		moduleData.files.add(new DataFileLoader("/modules/items/data/items/furniture.xml"));
		// Item lists and loot tables are added only after all item, armor and weapon entries, each
		// through its own dedicated loader class.
		moduleData.files.add(new ItemListsFileLoader("/modules/items/data/itemLists.xml"));
		moduleData.files.add(new LootTablesFileLoader("/modules/items/data/lootTables.xml"));
		// The enchantment status effects file is added as plain data just before the enchantments
		// file on the next line, which has its own loader.
		moduleData.files.add(new DataFileLoader("/modules/items/data/enchantmentStatusEffects.xml"));
		moduleData.files.add(new EnchantmentsFileLoader("/modules/items/data/enchantments.xml"));
		// Added last, after the enchantment loaders, through DataFileLoader.
		moduleData.files.add(new DataFileLoader("/modules/items/data/items/heroes_of_old.xml"));
		
		return moduleData;
	}

}
