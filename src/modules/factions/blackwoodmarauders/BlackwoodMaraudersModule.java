/*
 * Declares the Blackwood Marauders faction module, the largest of these loaders. Load fills
 * several separate ModuleData lists. Files gets a music package loader, four data files (monsters,
 * two standard floors, dungeons) and, last, an overworld events loader. RoomDecorators gets the
 * six marauder room decorators, mapgenEvents gets the bone rubble event, and locationPlacements
 * gets the faction's location placement. Name, cache setting and the null preload list match the
 * other modules.
 */
package modules.factions.blackwoodmarauders;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.MusicPackagesLoader;
import dot.loading.fileloader.OverworldEventsFileLoader;

import java.util.ArrayList;

import modules.factions.blackwoodmarauders.decorators.BlackwoodMaraudersBasement;
import modules.factions.blackwoodmarauders.decorators.BlackwoodMaraudersBonfire;
import modules.factions.blackwoodmarauders.decorators.BlackwoodMaraudersFarmRoom;
import modules.factions.blackwoodmarauders.decorators.BlackwoodMaraudersHallway;
import modules.factions.blackwoodmarauders.decorators.BlackwoodMaraudersKitchen;
import modules.factions.blackwoodmarauders.decorators.BlackwoodMaraudersStorage;
import modules.factions.blackwoodmarauders.locationplacements.BlackwoodMaraudersLocationPlacement;
import modules.factions.blackwoodmarauders.mapevents.AddBoneRubbleMapEvent;

public class BlackwoodMaraudersModule implements IModuleLoader {
	@Override
	public String getName() {
		return JavaScanner.M("Blackwood Marauders");
	}

	@Override
	public ModuleCacheSetting getCacheSetting(){
		return ModuleCacheSetting.Standard;
	}
	
	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService contextService) {
		return null;
	}

	@Override
	public ModuleData load(GameContextService contextService) {
		var m = new ModuleData();

		// Only file loaders go into m.files; decorators, map generation events and location
		// placements each have their own list, so a new room type is added to roomDecorators, not
		// files.
		m.files.add(new MusicPackagesLoader("/modules/factions/blackwoodmarauders/common/musicPackages.xml"));
		m.files.add(new DataFileLoader("/modules/factions/blackwoodmarauders/common/monsters.xml"));
		m.files.add(new DataFileLoader("/modules/factions/blackwoodmarauders/common/blackwoodMaraudersStandardFloor1.xml"));
		m.files.add(new DataFileLoader("/modules/factions/blackwoodmarauders/common/blackwoodMaraudersStandardFloor2.xml"));
		m.files.add(new DataFileLoader("/modules/factions/blackwoodmarauders/common/blackwoodMaraudersDungeons.xml"));
		// Six decorator instances are registered here, one per room type in the decorators
		// package, each identified by the key it passes to its RoomDecorator constructor.
		m.roomDecorators.add(new BlackwoodMaraudersBonfire());
		m.roomDecorators.add(new BlackwoodMaraudersFarmRoom());
		m.roomDecorators.add(new BlackwoodMaraudersHallway());
		m.roomDecorators.add(new BlackwoodMaraudersKitchen());
		m.roomDecorators.add(new BlackwoodMaraudersStorage());
		m.roomDecorators.add(new BlackwoodMaraudersBasement());
		m.mapgenEvents.add(new AddBoneRubbleMapEvent());
		m.locationPlacements.add(new BlackwoodMaraudersLocationPlacement());
		// Appended after the other lists are filled, this overworld events loader becomes the
		// sixth and last entry in files.
		m.files.add(new OverworldEventsFileLoader("/modules/factions/blackwoodmarauders/common/overworldEvents.xml"));
		return m;
	}
}
