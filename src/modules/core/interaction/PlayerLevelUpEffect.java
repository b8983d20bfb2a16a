/*
 * Plays a visual effect at the player's position when the Wisdom level rises. Two animation
 * entities are created and placed: a burst and a rising sparkle. Both animation keys are declared
 * as requirements so the image bank can check them ahead of time.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.events.PlayerWisdomLevelUpEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerLevelUpEffect implements ISubscribes, IHasRequirements{

	private static final long serialVersionUID = 4471055603914282211L;

	private static final String LVLUP_BURST = "lvlup_burst";
	private static final String BUFF_RISE = "buff_rise";
	
	private GameContextService service;
	
	public PlayerLevelUpEffect(GameContextService service){
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		// The anonymous consumer keeps a reference to this instance, so each
		// PlayerWisdomLevelUpEvent ends in showBurst.
		var parent = this;
		EventBus.subscribe(PlayerWisdomLevelUpEvent.class, new IConsumes<PlayerWisdomLevelUpEvent>() {
			
			@Override
			public void consumeEvent(PlayerWisdomLevelUpEvent event) {
				parent.showBurst();
			}
		});
	}
	
	private void showBurst(){
		// Each effect is placed on its own, so a missing animation or absent map skips only that
		// effect. The sparkle gets z-index 2 and the burst z-index 0, which gives them a fixed
		// draw order.
		Entity burst = this.createEffect(LVLUP_BURST);
		if (burst != null){
			burst.imageRenderComponent.zindex = 0;
			this.service.entityPlacerService.placeSimpleEntity(burst, true);			
		}
		
		Entity sparkle = this.createEffect(BUFF_RISE);
		if (sparkle != null){
			sparkle.imageRenderComponent.zindex = 2;
			this.service.entityPlacerService.placeSimpleEntity(sparkle, true);
		}
	}
	
	/**
	 * Creates an animation entity at the player location, for a quick pop above them.
	 * @param animationKey key of the animation to play.
	 * @return the effect entity, or null if there is no player, active map or animation yet.
	 */
	private Entity createEffect(String animationKey){
		var entityCreationService = this.service.entityCreationService;
		
		Entity player = this.service.player;
		
		if (player == null) return null;
		if (this.service.activeMap == null) return null;
		
		var animationContext = ImageBank.instance.getAnimationSafe(animationKey);
		if (animationContext == null){
			return null;
		}
		
		return entityCreationService.animation(animationContext, null, player.getPosition());
	}

	@Override
	public void checkRequirements() {
		// Declares both animation keys to ImageBank so a missing asset can be reported at the
		// requirement check rather than only when createEffect returns null.
		ImageBank.instance.checkRequirementAnimation(LVLUP_BURST);
		ImageBank.instance.checkRequirementAnimation(BUFF_RISE);
	}

}
