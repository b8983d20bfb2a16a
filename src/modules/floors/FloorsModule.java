/*
 * Registers the floor graphics module with the loader framework. It supplies a display name and
 * the standard cache setting, and it returns no preload list. On load it builds a ModuleData whose
 * files list holds one ImagesFileLoader followed by 43 FloorsFileLoader entries, in the order of
 * the add calls. load reads only context.zoomSettings and passes that same value to every loader,
 * so context must not be null. The class has no fields, so each load call builds a new ModuleData
 * and new loaders and keeps nothing between calls.
 */
package modules.floors;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.FloorsFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;

import java.util.ArrayList;

/**
 * Loader for floor graphics. Every loader it creates is handed context.zoomSettings, so load needs
 * a context with that field set.
 */
public class FloorsModule implements IModuleLoader {

	@Override
	public String getName() {
		// The name is the result of passing the literal "Floors" through JavaScanner.M, so callers
		// get whatever that call returns rather than the bare literal.
		return JavaScanner.M("Floors");
	}

	@Override
	public ModuleCacheSetting getCacheSetting() {
		// Standard is returned on every call; the setting does not depend on any context or on the
		// files that load lists.
		return ModuleCacheSetting.Standard;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
		// Returns null instead of an empty list, so callers must accept null.
		return null;
	}

	/**
	 * Builds 40 loaders: one images file followed by 39 floor files, each named explicitly.
	 */
	@Override
	public ModuleData load(GameContextService context) {
		// Every call creates a new ModuleData, so two load calls give two separate file lists. The
		// adds below write straight into moduleData.files, so they rely on that list already
		// existing once the constructor returns.
		ModuleData moduleData = new ModuleData();
		// images.xml is appended before any floor file, so it is the first entry in
		// moduleData.files.
		moduleData.files.add(new ImagesFileLoader("/modules/floors/data/images.xml", context.zoomSettings));
		// Floor files are listed one by one with no wildcard, so this module registers a new floor
		// XML only after a line is added here. Each line passes the same zoomSettings as the
		// images loader above.
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave.xml", context.zoomSettings));
		// The index of each entry in moduleData.files follows the order of the adds. images.xml is
		// at index 0, cave.xml at 1 and cobblestone.xml at 2, so a floor file's index is its
		// position among the FloorsFileLoader lines. Reordering these lines changes those indices.
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cobblestone.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cobblestone_desert.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/desert.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/dungeon.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/dungeonpit.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/grass.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/grass_dirt.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/mountain.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/house.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/lake.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/overworld_forest.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/overworld_grass.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/overworld_mountain.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/overworld_tallmountain.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/overworld_sea.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/overworld_desert.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/vine.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/tree.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cavered.xml", context.zoomSettings));
		// Variant files such as cave_water.xml each get their own loader. No base floor pulls in
		// its variants, so a variant appears in the list only if it has its own line.
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_water.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/temple.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/temple_crystal.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/templepit.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/weaponshop.xml", context.zoomSettings));
		// cave2.xml is a separate path from cave.xml at index 1 and loads as its own entry.
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave2.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_green.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_green_pit.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/desert_rock.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/desert_interior.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/desertcrypt.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/desertcryptpit.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cultists.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_dream.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_dream_water.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/laboratory.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_moss.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cultist_burned_edge.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cultist_dirt.xml", context.zoomSettings));
		// The two cave_dream_entrance files are distinct paths, so both are added. Neither line
		// replaces the other.
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_dream_entrance.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/cave_dream_entrance_center.xml", context.zoomSettings));
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/sagohai_laboratory.xml", context.zoomSettings));
		// sanctum.xml is the 43rd floor file. That gives 44 entries in total, with sanctum.xml at
		// index 43.
		moduleData.files.add(new FloorsFileLoader("/modules/floors/data/floors/sanctum.xml", context.zoomSettings));
		
		// The caller receives the list in insertion order, with the images loader first and then
		// the floor loaders. The loaders hold the zoomSettings value passed in here rather than a
		// fresh read of the context.
		return moduleData;
	}

}
