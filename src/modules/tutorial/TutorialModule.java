/*
 * Module loader that registers the tutorial content: one game-text XML file, sixteen dungeon
 * tutorial interactions and one overworld tutorial interaction. Each interaction is built with the
 * same GameContextService passed to load. The loader also reports a standard cache setting and a
 * localizable module name, and supplies no preload files.
 */
package modules.tutorial;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.GameTextFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

import modules.tutorial.interactions.TutorialCombat;
import modules.tutorial.interactions.TutorialDroppingItems;
import modules.tutorial.interactions.TutorialEscaping;
import modules.tutorial.interactions.TutorialFurniture;
import modules.tutorial.interactions.TutorialGearMaintenance;
import modules.tutorial.interactions.TutorialGettingStarted;
import modules.tutorial.interactions.TutorialHealing;
import modules.tutorial.interactions.TutorialInspection;
import modules.tutorial.interactions.TutorialInventoryFull;
import modules.tutorial.interactions.TutorialLevelUp;
import modules.tutorial.interactions.TutorialOverworldWarning;
import modules.tutorial.interactions.TutorialReloading;
import modules.tutorial.interactions.TutorialSkills;
import modules.tutorial.interactions.TutorialStuns;
import modules.tutorial.interactions.TutorialWeaponLevelUp;
import modules.tutorial.interactions.TutorialWilderness;
import modules.tutorial.interactions.TutorialWounds;

public class TutorialModule implements IModuleLoader {

	@Override
	public ModuleCacheSetting getCacheSetting() {
		// The Standard cache setting is returned regardless of the service or game state.
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		// The module name goes through JavaScanner.M, the same marking used for the merchant job
		// titles, so it is treated as localizable text.
		return JavaScanner.M("Tutorial");
	}

	@Override
	public ModuleData load(GameContextService service) {
		var data = new ModuleData();
		// The text file is queued on the returned ModuleData as a GameTextFileLoader rather than
		// read here.
		data.files.add(new GameTextFileLoader("/modules/tutorial/data/gameTexts.xml"));

		// Dungeon tutorials go into dungeonInteractions and the overworld warning into
		// overworldInteractions, so each one is registered only for the setting where it applies.
		data.dungeonInteractions.add(new TutorialGettingStarted(service));
		data.dungeonInteractions.add(new TutorialLevelUp(service));
		data.dungeonInteractions.add(new TutorialWounds(service));
		data.dungeonInteractions.add(new TutorialHealing(service));
		data.dungeonInteractions.add(new TutorialInventoryFull(service));
		data.dungeonInteractions.add(new TutorialWilderness(service));
		data.dungeonInteractions.add(new TutorialSkills(service));
		data.dungeonInteractions.add(new TutorialGearMaintenance(service));
		data.dungeonInteractions.add(new TutorialStuns(service));
		data.dungeonInteractions.add(new TutorialDroppingItems(service));
		data.dungeonInteractions.add(new TutorialCombat(service));
		data.dungeonInteractions.add(new TutorialWeaponLevelUp(service));
		data.dungeonInteractions.add(new TutorialEscaping(service));
		data.dungeonInteractions.add(new TutorialInspection(service));
		data.dungeonInteractions.add(new TutorialFurniture(service));
		data.dungeonInteractions.add(new TutorialReloading(service));

		data.overworldInteractions.add(new TutorialOverworldWarning(service));
		return data;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService service) {
		// Returns null rather than an empty list when there is nothing to preload, so callers of
		// preloadFiles have to accept null.
		return null;
	}

}
