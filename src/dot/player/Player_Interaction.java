/*
 * Builds the consumer that keeps the player's encumbrance status effects in step with inventory
 * weight. On each weight change it asks the inventory whether the player is over-encumbered,
 * encumbered or neither. It then removes the effect that no longer fits and applies the one that
 * does. Each actual add or remove fires its own PlayerEncumberanceStatusChangedEvent. Going from
 * encumbered to over-encumbered therefore fires two events, and a weight change that alters no
 * state fires none.
 */
package dot.player;

import dot.GameContextService;
import dot.interaction.abilities.HotbarService;
import dot.items.IConsumes;
import dot.items.events.PlayerEncumberanceStatusChangedEvent;
import dot.items.events.PlayerInventoryWeightChangedEvent;

import dalrovel.eventbus.EventBus;

import modules.core.statusEffects.EncumberedActiveStatusEffect;
import modules.core.statusEffects.OverEncumberedActiveStatusEffect;

public class Player_Interaction
{
	private final HotbarService hotbarService;
	private GameContextService service;
	
	public Player_Interaction(GameContextService service, HotbarService hotbarService)
	{
		this.service = service;
		this.hotbarService = hotbarService;
	}	

	public IConsumes<PlayerInventoryWeightChangedEvent> playerInventoryWeightChanged()
	{
		// handle status effects of encumberance
		Player_Interaction parent = this;
		
		return new IConsumes<PlayerInventoryWeightChangedEvent>() 
		{
			@Override
			public void consumeEvent(PlayerInventoryWeightChangedEvent event)
			{
				var inventory = parent.service.playerInventory;
				var player = parent.service.player;
				var statusEffects = service.player.statusEffectComponent;
				var statusEffectsService = service.statusEffectsService;
				
				// Checked before isEncumbered, so the heavier state wins if both report true.
				if (inventory.isOverEncumbered())
				{
					// Drops the lighter effect first so the two effects are not held together.
					if (statusEffects.hasEncumbered())
					{
						statusEffectsService.remove(player, EncumberedActiveStatusEffect.class);
						
						// inform slots that encumberance has changed
						EventBus.fire(new PlayerEncumberanceStatusChangedEvent());
					}
					
					if (!statusEffects.hasOverEncumbered())
					{
						statusEffectsService.applyOverEncumbered(player);
						
						// inform slots that encumberance has changed
						EventBus.fire(new PlayerEncumberanceStatusChangedEvent());
					}
				}
				else if (inventory.isEncumbered())
				{
					// Applies only if missing, so repeated weight events do not stack the effect
					// or fire extra events.
					if (!statusEffects.hasEncumbered())
					{
						statusEffectsService.applyEncumbered(player);
						
						// inform slots that encumberance has changed
						EventBus.fire(new PlayerEncumberanceStatusChangedEvent());
					}
					
					if (statusEffects.hasOverEncumbered())
					{
						statusEffectsService.remove(player, OverEncumberedActiveStatusEffect.class);
						
						// inform slots that encumberance has changed
						EventBus.fire(new PlayerEncumberanceStatusChangedEvent());
					}
				}
				else
				{
					// Neither state holds, so whichever effect remains is cleared.
					if (statusEffects.hasEncumbered())
					{
						statusEffectsService.remove(player, EncumberedActiveStatusEffect.class);
						
						// inform slots that encumberance has changed
						EventBus.fire(new PlayerEncumberanceStatusChangedEvent());
					}
					
					if (statusEffects.hasOverEncumbered())
					{
						statusEffectsService.remove(player, OverEncumberedActiveStatusEffect.class);
						
						// inform slots that encumberance has changed
						EventBus.fire(new PlayerEncumberanceStatusChangedEvent());
					}
				}
			}
		};
	}
}
