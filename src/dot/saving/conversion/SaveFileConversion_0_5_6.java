/*
 * Adds the Oracle quest offer to older saves. It finds the town_greenhaven_dungeon location, picks
 * the tall-mountain overworld tile nearest to it as the quest's dungeon position, and asks
 * OracleCreateQuestOffer to choose a town NPC and register the offer. A missing town, mountain
 * tile or NPC logs an information message and stops before the quest is added.
 */
package dot.saving.conversion;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.services.npcslot.NpcSlot;
import dot.tilemap.FloorStyle;

import dalrovel.map.MapPosition;

import modules.quests.fixed.oracle.OracleCreateQuestOffer;

public class SaveFileConversion_0_5_6 {

	private final GameContextService service;

	public SaveFileConversion_0_5_6(GameContextService service) {
		this.service = service;
	}

	public void execute() {
		addQuestFix(service);
	}
	
	public static void addQuestFix(GameContextService service) {
		OverworldLocation town = service.overworldData.overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> x.dungeon.key.equals("town_greenhaven_dungeon"))
				.findFirst().orElse(null);
		if (town == null) {
			Logger.information("Failed to add Oracle quest offer. Could not find a town.");
			return;
		}
		
		
		int overworldZoneId = service.overworldData.overworldZoneId;
		MapZone overworldZone = service.saveGameService.loadZone(overworldZoneId);
		byte[][] floorStyle = overworldZone.map.floorStyle;
		byte overworldTallMountain = FloorStyle.OverworldTallMountain.value;
		
		// Pick the tall mountain tile closest to the town.
		int bestDistance = Integer.MAX_VALUE;
		MapPosition dungeonPosition = null;
		MapPosition townPosition = town.getPosition();
		// Scans every tile; only a strictly smaller distance replaces the best, so ties go to the
		// first tile in x-then-y order: of (3,7) and (4,1) at equal distance, (3,7) wins.
		for (int x = 0; x < floorStyle.length; x++) {
			for (int y = 0; y < floorStyle[0].length; y++) {
				byte style = floorStyle[x][y];
				
				if (style == overworldTallMountain) {
					int distance = townPosition.lineDistanceTo(x, y);
					if (distance < bestDistance) {
						bestDistance = distance;
						dungeonPosition = new MapPosition(x, y);
					}
				}
			}
		}
		
		if (dungeonPosition == null) {
			Logger.information("Failed to add Oracle quest offer. Could not find an dungeonPosition.");
			return;
		}
		
		OracleCreateQuestOffer quest = new OracleCreateQuestOffer();
		// selectNpc may return null, and the quest is then not added.
		NpcSlot npc = quest.selectNpc(service, town);
		if (npc == null) {
			Logger.information("Failed to add Oracle quest offer. Could not find an NPC to offer the quest.");
			return;
		}
		
		
		quest.addQuest(service, dungeonPosition, town, npc);
	}
	
	
}
