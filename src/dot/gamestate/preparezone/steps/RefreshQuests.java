/*
 * Updates quest state for the zone being entered. Failed quests are checked first, then dead
 * sockets are cleared and floating quests assigned for context.zone. Zone quests are refreshed
 * only when not loading from a save, and quest indicators only on the overworld. Last, a job board
 * sprite is chosen from the number of offers available.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.quests.QuestService;
import dot.quests.data.QuestOffer;

import dalrovel.graphics.SpriteImage;

import java.util.ArrayList;

public class RefreshQuests implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		MapZone nextZone = context.zone;
		boolean isFromSave = context.isFromSave;
		OverworldLocation location = context.location;

		QuestService questService = serviceLocator.questService;

		questService.checkFailedQuests();
		questService.clearDeadSockets(nextZone);
		questService.assignedFloatingQuests(nextZone);
		// Unlike the calls above, this call and the next pass serviceLocator.currentZone rather
		// than context.zone.
		if (!isFromSave) questService.refreshZoneQuests(location, serviceLocator.currentZone);
		if (serviceLocator.currentZone.isOverworld) questService.refreshQuestIndicators(serviceLocator.currentZone);
		updateJobBoardArt(nextZone);
	}

	/**
	 * Looks for the board among all EntityManager entities and takes the offers for the current
	 * zone and last entered location. It leaves the board unchanged if no board exists, the sprite
	 * key is unknown, or the board has no image component.
	 */
	private void updateJobBoardArt(MapZone zoneForClear) {
		GameContextService gsc = GameContextService.serviceLocator;
		QuestService questService = gsc.questService;
		// Find the first job board among the loaded entities
		Entity jobBoard = EntityManager.instance.getEntities().stream()
			.filter(x -> x.featureComponent != null)
			.filter(x -> x.featureComponent.feature.is("job_board"))
			.findFirst()
			.orElse(null);

		if (jobBoard == null) return;

		ArrayList<QuestOffer> questOffers = questService.getJobBoardQuestOffers(gsc.currentZone, gsc.lastEnteredLocation);
		int questsHere = questOffers.size();

		// The count is capped at 6, so 2 offers give job_board_02 and 9 offers give job_board_06.
		String spriteKey = "job_board_0" + Math.min(6, questsHere);

		SpriteImage newSprite = ImageBank.instance.getSpriteImageSafe(spriteKey);
		if (newSprite == null) return;
		if (jobBoard.imageRenderComponent == null) return;

		jobBoard.imageRenderComponent.setImage(newSprite);
	}
}
