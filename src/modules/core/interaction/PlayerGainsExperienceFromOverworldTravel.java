package modules.core.interaction;

import dot.GameContextService;
import dot.interaction.OverworldMovementDetails;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

/**
 * Awards experience in the Travel skill for traversing the overworld.
 * Experience is scaled by how much time was consumed (by terrain type)
 * and modified by the player's weariness.
 */
public class PlayerGainsExperienceFromOverworldTravel implements IConsumes<PlayerTurnCompleteEvent>, ISubscribes{

	private static final long serialVersionUID = 7166625413895653200L;

	/** Turn-cost duration that yields a base of 1 Travel experience. */
	private static final double BaseTicksPerTravelXp = 25d;
	
	/** Wisdom awarded as a fraction of travel experience gained. */
	private static final double WisdomFromTravelRate = 0.3d;
	
	private GameContextService service;
	
	public PlayerGainsExperienceFromOverworldTravel(GameContextService service){
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
	}
	
	@Override
	public void consumeEvent(PlayerTurnCompleteEvent event) {
		var movementService = this.service.overworldMovementService;
		var experienceService = this.service.playerExperienceService;
		var playerSkills = this.service.playerSkills;
		double playerWeariness = this.service.playerWeariness;
		
		//always ensure we're on the overworld
		if (!this.service.isOverworld){
			return;
		}
		
		EndTurnReason endTurnReason = event.endTurnReason;
		if (endTurnReason != EndTurnReason.OverworldMovement){
			return;
		}
		
		if (!playerSkills.isUnlocked("travel")){
			return;
		}
		
		OverworldMovementDetails details = movementService.getMovementDetails();
		
		// Example: a terrain cost of 50 gives 2 XP. Weariness 100 keeps it at 2 (modifier 1.0),
		// weariness 0 halves it to 1 (modifier 0.5). Wisdom is 30% of the result.
		double xpGain = details.terrainTurnCost / BaseTicksPerTravelXp;
		
		//higher weariness == tired == more experience progress
		double wearinessModifier = 0.5D + 0.5D * (playerWeariness / 100.0D);
		xpGain *= wearinessModifier; 
		
		// A zero terrain cost ends here with no award.
		if (xpGain <= 0d){
			return;
		}
		
		LocalizableText experienceText = experienceService.getTravelReason();
		
		double wisdomAmount = xpGain * WisdomFromTravelRate;
		experienceService.gainExperienceAndWisdom("travel", xpGain, experienceText, wisdomAmount, LocalizableText.T("travelling"));
	}
}
