/*
 * Grants travel experience whenever a field of view update reveals new tiles, scaled by how many
 * were revealed. Nothing is awarded when no tile is new or when the "travel" skill is locked.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.skills.PlayerSkills;
import dot.events.PlayerFovUpdatedEvent;
import dot.items.IConsumes;
import dot.player.PlayerExperienceService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class OverworldTravelExperience implements IConsumes<PlayerFovUpdatedEvent>, ISubscribes {
	private static final long serialVersionUID = 3623360666920308960L;
	private final GameContextService service;

	public OverworldTravelExperience(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerFovUpdatedEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerFovUpdatedEvent event) {
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		PlayerSkills playerSkills = service.playerSkills;

		// Get the newly seen tiles.
		ArrayList<MapPosition> newlySeenTiles = event.newlySeenTiles;
		int numberOfTiles = newlySeenTiles.size();

		// Checked before the skill lookup, so empty updates skip that call entirely.
		if (numberOfTiles == 0) {
			return;
		}

		if (!playerSkills.isUnlocked("travel")) {
			return;
		}

		// Each new tile is worth a quarter point; for example, 8 tiles give 0.25 × 8 = 2.0
		// experience.
		float xpGain = .25f * numberOfTiles;

		var experienceReason = playerExperienceService.getTravelDiscoverReason();
		// Favor is 30% of the experience, so 2.0 experience gives 0.6 favor.
		float favorAmount = xpGain * .3f;

		playerExperienceService.gainExperienceAndWisdom("travel", xpGain, experienceReason, favorAmount,
				LocalizableText.T("travelling"));
	}
}
