/*
 * Adds the blooming_dread quest to older saves that lack it, building it against the overworld map
 * and road grid stored in the save.
 */
package dot.saving.conversion;

import dot.GameContextService;
import dot.data.MapZone;
import dot.tilemap.TileMap;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestBuilder;

public class SaveFileConversion_0_5_11 {

	private final GameContextService service;

	public SaveFileConversion_0_5_11(GameContextService service) {
		this.service = service;
	}

	public void execute() {
		addQuestFix(service);
	}
	
	/**
	 * Returns early if the quest key already appears among active, completed or offered quests, so
	 * running the conversion twice creates no duplicate.
	 */
	public static void addQuestFix(GameContextService service) {
		boolean alreadyCreated = service.questService.questsActive.stream().anyMatch(x -> x.key.equals("blooming_dread"));
		if (alreadyCreated) return;
		
		alreadyCreated = service.questService.questsCompleted.stream().anyMatch(x -> x.key.equals("blooming_dread"));
		if (alreadyCreated) return;
		
		alreadyCreated = service.questService.questOffers.stream().anyMatch(x -> x.questKey.equals("blooming_dread"));
		if (alreadyCreated) return;
		
		// Build the quest against the saved overworld map.
		int overworldZoneId = service.overworldData.overworldZoneId;
		// Loads the overworld zone by the id kept in overworldData; its tile map is what the
		// builder places the quest on.
		MapZone overworldZone = service.saveGameService.loadZone(overworldZoneId);
		TileMap overworldMap = overworldZone.map;
		
		boolean[][] isRoad = service.overworldData.isRoad;
		BloomingDreadQuestBuilder builder = new BloomingDreadQuestBuilder();
		builder.execute(service, null, overworldMap, isRoad);
	}

	
}
