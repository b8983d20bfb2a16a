/*
 * Builds event consumers that redraw the player's sprite when an item is equipped or unequipped.
 * Both consumers ignore the event's contents and call the shared spriteRefresh. That method reads
 * the sprite refresh service and the player from the GameContextService on each event, so it uses
 * whatever those fields hold at that moment.
 */
package dot.player;

import dot.GameContextService;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.items.IConsumes;

public class PlayerArt_Interaction
{
	private final GameContextService service;

	public PlayerArt_Interaction(GameContextService service)
	{
		this.service = service;
	}

	public IConsumes<ItemUnequipEvent> itemUnequip()
	{
		// Captured so the anonymous class can reach the private spriteRefresh of this instance.
		PlayerArt_Interaction parent = this;
		
		return new IConsumes<ItemUnequipEvent>() 
		{
			@Override
			public void consumeEvent(ItemUnequipEvent event)
			{
				parent.spriteRefresh();
			}
		};
	}

	public IConsumes<ItemEquipEvent> itemEquip()
	{
		PlayerArt_Interaction parent = this;
		
		return new IConsumes<ItemEquipEvent>() 
		{
			@Override
			public void consumeEvent(ItemEquipEvent event)
			{
				parent.spriteRefresh();
			}
		};
	}	
	
	private void spriteRefresh()
	{
		// set player art to new
		var spriteRefreshService = service.spriteRefreshService;
		var player = service.player;

		spriteRefreshService.refreshHumanSprite(player);
	}
}
