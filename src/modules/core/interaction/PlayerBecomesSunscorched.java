/*
 * Inflicts stacking sunscorch wounds on the player during turns spent in the dungeon keyed
 * "desert_dungeon". subscribe checks the current zone, resets a turn counter kept in the global
 * data service and only then registers for turn-start events. consumeEvent first counts the
 * player's sunscorch effects and stops once there are five. Otherwise it advances the counter
 * through a grace period of turns, and after that rolls each turn for a new wound. Every wound
 * resets the counter, so the grace period starts over.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.wounds.SunscorchActiveStatusEffect;
import dot.engine.component.Entity;
import dot.events.PlayerTurnStartEvent;
import dot.events.PlayerWoundedEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;
import dot.services.data.GlobalDataService;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class PlayerBecomesSunscorched implements IConsumes<PlayerTurnStartEvent>, ISubscribes {

	private static final long serialVersionUID = 6949486979236356723L;

	private GameContextService service;
	
	public PlayerBecomesSunscorched(GameContextService service) {
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		
		//only active while the player is in the desert dungeon
		GlobalDataService globalDataService = this.service.globalDataService; 
		MapZone currentZone = this.service.currentZone;
		// With no zone, or a zone without a dungeon key, this call registers nothing, so no
		// sunscorch is rolled.
		if(currentZone == null) return;
		if(currentZone.dungeonKey == null) return;
		
		boolean playerIsInDesert = StringUtils.isEqual(currentZone.dungeonKey, "desert_dungeon");
		if(!playerIsInDesert) return;
		
		
		// Resetting the tracker on each successful registration gives the player a full grace
		// period on entering the desert.
		globalDataService.setData(TRACKER_KEY, 0);
		EventBus.subscribe(PlayerTurnStartEvent.class, this);
	}

	/**
	 * Key shared by subscribe and consumeEvent for the grace-turn counter stored in global data.
	 */
	private final String TRACKER_KEY = "sunscorch_tracker";
	
	@Override
	public void consumeEvent(PlayerTurnStartEvent event) {
		
		GlobalDataService globalDataService = this.service.globalDataService; 
		StatusEffectsService statusEffectsService = this.service.statusEffectsService;
		NotificationService notificationService = this.service.notificationService;
		SoundService soundService = this.service.soundService;
		
		Entity player = this.service.player;

		// Each active sunscorch effect counts as one wound, both for the cap below and for
		// lowering the chance.
		ArrayList<ActiveStatusEffect> wounds = statusEffectsService.getByKey(player, "sunscorch");
		int woundCount = wounds.size();
		int maxSunscorchWounds = 5;
		
		//no longer wounding player if they have max sunscorch wounds
		if(woundCount >= maxSunscorchWounds) return;
		
		
		Integer sunscorchTracker = globalDataService.getData(TRACKER_KEY, Integer.class);
		
		// A missing tracker is treated as a fresh start of the grace period, not as an expired
		// one.
		if(sunscorchTracker == null) {
			globalDataService.setData(TRACKER_KEY, 0);
			sunscorchTracker = 0;
		}
		
		
		int safetyTurns = 15;
		// Example: from 0, the first 15 turn-starts raise the tracker to 15 without rolling; on
		// the 16th it is no longer below 15, so rolling begins. It then stays at 15 until a wound
		// lands.
		if(sunscorchTracker < safetyTurns) {
			sunscorchTracker++;
			globalDataService.setData(TRACKER_KEY, sunscorchTracker);
			return;
		}
		
		//base chance of 1%, reduced for each existing wound
		double multiplier = 1d - ((double)woundCount / 9d); 
		double chanceToApply = 0.01 * multiplier;
		
		if(Utils.roll(chanceToApply)) {
			
			SunscorchActiveStatusEffect statusEffect = new SunscorchActiveStatusEffect();
			statusEffectsService.add(player, statusEffect);
			
			soundService.playSound("fire_spell_06");
			
			String notification = GameContextService.L("The desert sun sears your skin, inflicting you with Sunscorch.");
			notificationService.addMessage(notification, NotificationType.Warning);
			
			
			// After a wound the next one needs another 15 safe turns first.
			globalDataService.setData(TRACKER_KEY, 0);
			
			PlayerWoundedEvent woundedEvent = new PlayerWoundedEvent();
			// The fire sound has already played above, so the wounded event is told not to play
			// its own.
			woundedEvent.playSound = false;
			EventBus.fire(woundedEvent);
		}	
	}
}
