/*
 * Shows the wilderness tutorial tooltip on the first dungeon-entered event for which the service's
 * lastEnteredLocation is set and flagged as wilderness. subscribe registers nothing when tutorials
 * are disabled or the key was already cleared. The handler unsubscribes itself after showing the
 * tooltip.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.DungeonEnteredEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialWilderness implements ISubscribes, IHasRequirements {
	private static final long serialVersionUID = -739445000963122706L;
	
	private GameContextService service;
	private final String key = "wilderness";
	
	public TutorialWilderness(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void subscribe() {
		var parent = this;

		if ( GameSettings.disableTutorials == true )
			return;
		
		var blinkerService = this.service.blinkerService;
		if ( blinkerService.clearedTooltips.contains(key) )
			return;
		
		EventBus.subscribe(DungeonEnteredEvent.class, new IConsumes<DungeonEnteredEvent>() {
			@Override
			public void consumeEvent(DungeonEnteredEvent event) {
				var blinkerService = parent.service.blinkerService;
				if ( blinkerService.canShowTooltip(key) == false )
					return;
				
				// The location comes from the service, not from the event. A null location or a
				// non-wilderness one returns early and leaves the handler subscribed for the next
				// entry.
				if ( parent.service.lastEnteredLocation == null )
					return;
				
				if ( parent.service.lastEnteredLocation.isWilderness == false )
					return;
				
				
				blinkerService.showTooltip(key);
				// Unsubscribing the handler here ensures that a later wilderness entry does not
				// trigger the tooltip again.
				EventBus.unsubscribe(DungeonEnteredEvent.class, this);
			}
		});
	}

	@Override
	public void checkRequirements() {
		GameTextBank.instance.checkRequirement("wilderness");
	}
}
