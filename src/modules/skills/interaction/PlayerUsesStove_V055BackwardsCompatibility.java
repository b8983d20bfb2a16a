/*
 * Handles the player's use-feature input for features whose key starts with "cooking_station" and
 * that carry no custom conditional effects. Use is blocked while enemies are in sight, or while
 * the player stands outside the feature's area grown by one, unless the event lifts use
 * restrictions. Otherwise it opens the cooking station screen and marks the cooking skill as
 * discovered. It registers itself on the event bus through subscribe, which must run before any
 * event reaches it.
 */
package modules.skills.interaction;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.skills.Skills;
import dot.events.PlayerInputUseFeatureEvent;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class PlayerUsesStove_V055BackwardsCompatibility implements IConsumes<PlayerInputUseFeatureEvent>, ISubscribes
{
	private static final long serialVersionUID = -1565472039261224818L;
	private final GameContextService service;
	
	public PlayerUsesStove_V055BackwardsCompatibility(GameContextService service)
	{
		this.service = service;
	}
	
	@Override
	public void subscribe()
	{
		EventBus.subscribe(PlayerInputUseFeatureEvent.class, this);
	}
	
	@Override
	public void consumeEvent(PlayerInputUseFeatureEvent event)
	{
		var guiCreationService = service.guiCreationService;
		var notificationService = service.notificationService;
		var player = service.player;
		var playerExperienceService = service.playerExperienceService;
		var playerVisionService = service.playerVisionService;
		
		var featureComponent = event.entity.featureComponent;
		if (featureComponent == null)
			return;
		
		var feature = featureComponent.feature;
		if (feature == null)
			return;
		
		if (feature.key.startsWith("cooking_station") == false)
			return;
		
		
		// A feature with its own non-empty conditional effects is skipped here, so the cooking
		// screen does not open for it.
		if (event.entity.playerInteractionComponent != null)
		{
			var customFeature = event.entity.playerInteractionComponent.conditionalEffects;
			if (customFeature != null && customFeature.isEmpty() == false)
				return;
		}
		
		boolean canSeeEnemies = playerVisionService.canSeeEnemies(true);
		// Both checks are bypassed when noUseRestrictions is set; the enemy check runs first, so
		// its message is the one shown when both would fail.
		if (canSeeEnemies && event.noUseRestrictions == false)
		{
			notificationService.addMessage(
				L("Cannot use while enemies are nearby"), 
				NotificationType.InvalidAction);
			return;
		}
		
		MapPosition playerPosition = player.getMapPosition();
		MapArea interactArea = new MapArea(event.entity.getMapPosition(), event.entity.getMapSize());
		// Growing the feature's area by one lets a player standing beside it, not only on it, pass
		// the distance check.
		interactArea = interactArea.expand(1);
		
		if (interactArea.contains(playerPosition) == false && event.noUseRestrictions == false)
		{
			notificationService.addMessage(
				L("You are too far away!"), 
				NotificationType.InvalidAction);
			return;
		}
		
		guiCreationService.showCookingStation(CraftingStationType.Cooking, false);
		
		playerExperienceService.discoverSkill(Skills.get("cooking"));
	}
}
