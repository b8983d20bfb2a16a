/*
 * Creates a dungeon entity for each keepers village placement in the context, named from a village
 * name list with a "%1$s Village" pattern. For each village, a TownGenerationHelper fills the
 * overworld location's NPC references for TownType.KeepersVillage. It then registers a leafborn
 * influence structure and locks influence at the village position. Names come from a copy of the
 * static list made per call, so any names used up during one run do not carry over to the next.
 */
package dot.loading.loaders.worldmap.steps;

import dot.GameContextService;
import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedKeepersVillage;
import dot.mapgen3.towns.TownGenerationHelper;
import dot.mapgen3.towns.TownType;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class CreateLeafbornVillageEntities extends CreateOverworldStep {
	private static final long serialVersionUID = -8863912226166061696L;

	@Override
	public String getDescription() {
		return JavaScanner.M("creating Leafborn villages");
	}

	@Override
	public String getKey() {
		return "create_leafborn_entities";
	}

	@Override
	public void execute(CreateOverworldContext context) {
		GameContextService service = context.service;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;

		// A per-call copy; whether names are taken out of it is up to
		// NameGenerator.randomNameText.
		ArrayList<String> villageNameList = getVillageNameList();

		// One helper is created for the whole run and reused for every village.
		TownGenerationHelper townGenerationHelper = new TownGenerationHelper();
		for (CreateOverworldPlacedKeepersVillage village : context.keepersVillages) {
			LocalizableText nameText = NameGenerator.randomNameText(villageNameList, JavaScanner.M("%1$s Village",
					GameContextService.LocalizationDescription
							.__description__("%1$s is a name of a Leafborn village, e.g. \"Stikkla\".")));
			Entity dungeon = WorldMapUtil.addDungeon(context, village.position, "keepers_village_dungeon", nameText,
					false, "overworld_keepers_village");

			dungeon.overworldLocationComponent.overworldLocation.npcReferences = townGenerationHelper
					.generateNpcs(TownType.KeepersVillage);

			// Uses the four-argument overload with values 5 and 0, unlike the three-argument calls
			// the castle and dungeon steps make.
			factionInfluenceService.addInfluenceStructure(dungeon, "leafborn", 5, 0);
			// Influence at the village position is locked once the structure has been registered.
			factionInfluenceService.lockInfluence(village.position);
		}
	}

	private static final ArrayList<String> villageNames = Utils.arrayListOf("Luna", "Sigra", "Stikkla", "Frughaa",
			"Aggna", "Feraa", "Riegha", "Fauna", "Santipur", "Andhraa", "Mandal", "Taanda", "Aman", "Bekee", "Myraa",
			"Makmur", "Pazaa", "Lugra", "Sitimur", "Stinadal", "Frukeeti", "Aggkla", "Fedaalan", "Rimurda", "Faumur",
			"Sanghaa", "Andhmurna", "Nakkla", "Fenapur", "Lunagra", "Taanraa", "Pazaana", "Mantipur", "Amghati",
			"Stidalda", "Santifru", "Mygrana", "Begradal", "Faukkla", "Rietifru", "Makankee", "Lusina", "Lutiandh",
			"Fredakee", "Zaamak", "Sanmurgra", "Aggzaana", "Keemur", "Gharaazaa", "Tiraadal", "Muram", "Rieklaa");

	/**
	 * Returns a fresh copy so that callers can change it without touching the shared static list.
	 */
	public static ArrayList<String> getVillageNameList() {
		return new ArrayList<>(villageNames);
	}
}
