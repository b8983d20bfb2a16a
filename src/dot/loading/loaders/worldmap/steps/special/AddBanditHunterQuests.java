/*
 * Assigns bandit-hunt quests to up to seven randomly chosen towns and cities that have an
 * adventurer NPC, plus the town named nerton when present. For each chosen settlement it takes the
 * nearest cave, gremlin or bandit dungeon that has no quests and creates a
 * BanditHuntQuestDefinition numbered by the settlement's place in the list. Dungeons are removed
 * once used, so no two quests made here share one.
 */
package dot.loading.loaders.worldmap.steps.special;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.quests.data.NpcType;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.quests.fixed.bandithunt.BanditHuntQuestDefinition;

public class AddBanditHunterQuests extends CreateOverworldStep {
	private static final long serialVersionUID = 6344837166696375868L;
	
	@Override
	public String getKey() { return "add_bandit_hunter_quests"; }

	@Override
	public String getDescription() { return JavaScanner.M("quests"); }

	
	@Override
	public void execute(CreateOverworldContext context) {
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
		
		List<OverworldLocation> citySettlements = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> x.type == OverworldLocationType.CitySettlement)	// All Cities/Towns
				.filter(x -> x.dungeon.key.startsWith("city_"))		
				.filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Adventurer))		// These should have an adventurer trainer
				.collect(Collectors.toList());
				
		List<OverworldLocation> townSettlements = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> x.type == OverworldLocationType.CitySettlement)	// All Cities/Towns
				.filter(x -> x.dungeon.key.startsWith("town_"))		
				.filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Adventurer))		// These should have an adventurer trainer
				.collect(Collectors.toList());

		// Matched by lower-cased name; removing it from the town pool keeps it from being drawn
		// twice before it is appended at the end.
		OverworldLocation starterTown = context.service.overworldData.overworldLocations.stream().filter(x -> x.name.toLowerCase().equals("nerton")).findFirst().orElse(null);
		townSettlements.remove(starterTown);
		
		
		// Pick up to 7 towns, mix in the cities and pick 7 of those
		List<OverworldLocation> selectedSettlements = Utils.randomItems(townSettlements, 7);
		selectedSettlements.addAll(citySettlements);
		selectedSettlements = Utils.randomItems(selectedSettlements, 7);
		// Appended after the second draw, so that draw can never drop it.
		if (starterTown != null) {
			selectedSettlements.add(starterTown);								// Starter town always selected
		}

		ArrayList<String> validDungeonTypes = new ArrayList<String>();
		validDungeonTypes.add("cave_heat");
		validDungeonTypes.add("cave_forest");
		validDungeonTypes.add("gremlin_1");
		validDungeonTypes.add("gremlin_2");
		validDungeonTypes.add("bandit_1");
		validDungeonTypes.add("bandit_2");
		// Filtered once up front; this list is then consumed as quests claim dungeons.
		List<OverworldLocation> validDungeons = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> validDungeonTypes.contains(x.dungeon.key))
				.filter(x -> x.questRooms.isEmpty())	// Any assigned cave can not be used
				.filter(x -> x.questCount == 0)
				.collect(Collectors.toList());
		
		// Generate
		int banditQuestType = 0;
		for (OverworldLocation selectedSettlement : selectedSettlements) {
			// Incremented before the dungeon lookup, so a settlement that finds no dungeon still
			// uses up a type number: if the second settlement is skipped, the third gets type 3.
			banditQuestType++;
			// Types run from 1 to 8; a ninth settlement stops the loop instead of reusing a type.
			if (banditQuestType > 8) {
				Logger.warning("Not enough bandit hunter quest types to satisfy all requested locations.");
				break;
			}
			
			// Find a dungeon near the town
			MapPosition settlementPosition = selectedSettlement.owner.getMapPosition();
			// getClosest2 measures from the settlement owner's map position over the dungeons
			// still unused; a null bestPlacement skips the settlement.
			WorldMapUtil.GetClosestResult2<OverworldLocation> result = WorldMapUtil.getClosest2(settlementPosition, validDungeons);
			if (result.bestPlacement == null) continue;
			OverworldLocation selectedDungeon = result.bestPlacement;
			// Removed so the next settlement cannot claim the same dungeon.
			validDungeons.remove(selectedDungeon);

			BanditHuntQuestDefinition quest = new modules.quests.fixed.bandithunt.BanditHuntQuestDefinition();
			quest.create(context.service, selectedSettlement, selectedDungeon, banditQuestType);
		}
	} 

}
