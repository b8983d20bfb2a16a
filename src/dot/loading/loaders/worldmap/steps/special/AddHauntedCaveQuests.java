/*
 * Creates one haunted-cave quest for a random town with an adventurer NPC, tied to the heat or
 * forest cave nearest that town. It stops with a warning when no town or no cave qualifies. Unlike
 * the bandit-hunt step, cities are left out and caves that already carry one quest are still
 * allowed.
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

import modules.quests.fixed.hauntedcave.HauntedCaveQuestDefinition;

public class AddHauntedCaveQuests extends CreateOverworldStep {
	private static final long serialVersionUID = 5022310113861277481L;
	
	@Override
	public String getKey() { return "add_haunted_cave_quests"; }

	@Override
	public String getDescription() { return JavaScanner.M("quests"); }

	
	@Override
	public void execute(CreateOverworldContext context) {
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
		
		// Only keys starting with town_; the town named nerton is not excluded here.
		List<OverworldLocation> townSettlements = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> x.type == OverworldLocationType.CitySettlement)	// All Cities/Towns
				.filter(x -> x.dungeon.key.startsWith("town_"))		
				.filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Adventurer))		// These should have an adventurer trainer
				.collect(Collectors.toList());
		
		// Find a town for the quest
		OverworldLocation selectedSettlement = Utils.randomItem(townSettlements);
		if (selectedSettlement == null) {
			Logger.warning("No valid settlement for the Haunted Cave quest.");
			return;
		}
		
		ArrayList<String> validDungeonTypes = new ArrayList<String>();
		validDungeonTypes.add("cave_heat");
		validDungeonTypes.add("cave_forest");
		// Quest rooms are not checked here, only the quest count.
		List<OverworldLocation> validDungeons = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> validDungeonTypes.contains(x.dungeon.key))
				.filter(x -> x.questCount <= 1)									// Caves with more than one quest can not be used
				.collect(Collectors.toList());
		if (validDungeons.isEmpty()) {
			Logger.warning("No valid dungeons for the Haunted Cave quest.");
			return;
		}
		
		// Generate
		MapPosition settlementPosition = selectedSettlement.owner.getMapPosition();
		System.out.println("Haunted cave quest added to " + selectedSettlement.name);
		
		// Find a dungeon near the town
		WorldMapUtil.GetClosestResult2<OverworldLocation> result = WorldMapUtil.getClosest2(settlementPosition, validDungeons);
		OverworldLocation selectedDungeon = result.bestPlacement;

		HauntedCaveQuestDefinition quest = new modules.quests.fixed.hauntedcave.HauntedCaveQuestDefinition();
		quest.create(context.service, selectedSettlement, selectedDungeon);
	} 

}
