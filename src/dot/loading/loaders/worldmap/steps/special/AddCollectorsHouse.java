/*
 * Adds a collector NPC to one of the two greenhaven-keyed towns or cities nearest the dungeon
 * keyed temple_dungeon_trahasis, and creates the collector quest offer linking that settlement and
 * dungeon. The NPC slot is built first, then the dungeon is found, then the settlement chosen; a
 * missing dungeon or settlement ends the step with a log and no NPC added.
 */
package dot.loading.loaders.worldmap.steps.special;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import modules.quests.fixed.thecollector.TheCollectorCreateQuestOffer;

public class AddCollectorsHouse extends CreateOverworldStep {
	private static final long serialVersionUID = -7243472005681341342L;
	
	@Override
	public String getKey() { return "add_collectors_house"; }

	@Override
	public String getDescription() { return JavaScanner.M("quests"); }

	
	@Override
	public void execute(CreateOverworldContext context) {
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
		
		// Add collector
		NpcSlot npcReference = new NpcSlot();
		npcReference.npcType = NpcType.Collector;
		npcReference.entityId = Entity.getId();
		String name = JavaScanner.M("Savo");
		npcReference.name = name;
		npcReference.nameText = LocalizableText.T(name);
		
		// Find the Trahasis temple dungeon
		OverworldLocation selectedDungeon = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> x.type == OverworldLocationType.Dungeon)	// All Dungeons
				.filter(x -> x.dungeon.key.equals("temple_dungeon_trahasis"))		
				.findFirst().orElse(null);
		if (selectedDungeon == null) {
			Logger.warning("Failed to find dungeon for collector quest");
			return;
		}
		// Distance to this position orders the candidate settlements below.
		MapPosition dungeonPosition = selectedDungeon.getPosition();
		
		// Settlements with no name or named nerton in any case are left out; sorting by line
		// distance and keeping two lets the random pick choose between the two nearest.
		List<OverworldLocation> townSettlements = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> x.type == OverworldLocationType.CitySettlement)	// All Cities/Towns
				.filter(x -> x.dungeon.key.equals("city_greenhaven_dungeon") || x.dungeon.key.equals("town_greenhaven_dungeon"))		
				.filter(x -> x.name != null && !x.name.equalsIgnoreCase("nerton"))
				.sorted(Comparator.comparingInt(x -> x.getPosition().lineDistanceTo(dungeonPosition)))
				.limit(2)
				.collect(Collectors.toList());
		OverworldLocation selectedSettlement = Utils.randomItem(townSettlements);
		if (selectedSettlement == null) {
			Logger.fail("Failed to find settlement to place collector");
			return;
		}
		
		// The slot is attached before the quest is created, so the settlement already lists the
		// collector when create runs.
		selectedSettlement.npcReferences.add(npcReference);
		
		TheCollectorCreateQuestOffer quest = new TheCollectorCreateQuestOffer();
		quest.create(context.service, selectedSettlement, selectedDungeon);
	} 

}
