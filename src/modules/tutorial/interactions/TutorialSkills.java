/*
 * Shows the skills tutorial tooltip once, on the first skill discovery while the player's wisdom
 * is still at most 1. subscribe registers an anonymous SkillDiscoveredEvent handler unless
 * tutorials are disabled in GameSettings or the blinker service already lists the key as cleared.
 * The handler fills the [skill] placeholder of the skills text entry, shows the tooltip and
 * removes itself from the bus. checkRequirements checks the same text bank entry that the handler
 * reads.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.SkillDiscoveredEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class TutorialSkills implements ISubscribes, IHasRequirements {
	private static final long serialVersionUID = 8963970896131195565L;
	
	private GameContextService service;
	private final String key = "skills";
	
	public TutorialSkills(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void subscribe() {
		// Captured because inside the anonymous handler this refers to the handler, not to this
		// tutorial object.
		var parent = this;
		
		if ( GameSettings.disableTutorials == true )
			return;
		
		var blinkerService = this.service.blinkerService;
		if ( blinkerService.clearedTooltips.contains(key) )
			return;
		
		EventBus.subscribe(SkillDiscoveredEvent.class, new IConsumes<SkillDiscoveredEvent>() {
			@Override
			public void consumeEvent(SkillDiscoveredEvent event) {
				var blinkerService = parent.service.blinkerService;
				if ( blinkerService.canShowTooltip(key) == false )
					return;
				
				// Already past the first wisdom level: mark the tooltip as seen instead of showing it
				var wisdomLevel = parent.service.playerSkills.wisdom;
				if ( wisdomLevel > 1 )
				{
					blinkerService.markTooltipCleared(key);
					return;
				}
				
				var gameText = GameTextBank.instance.get("skills");
				gameText.text = gameText.text.replace("[skill]", event.skill.name);
				// Both the plain text and textText get the placeholder replaced, and textText is
				// passed through LocalizableText.Tc after the substitution.
				gameText.textText = LocalizableText.Tc(gameText.textText.replace("[skill]", event.skill.nameText));
				
				blinkerService.showTooltip(key);
				// Here this is the anonymous handler, so only this listener is removed, and later
				// discoveries no longer run these checks.
				EventBus.unsubscribe(SkillDiscoveredEvent.class, this);
			}
		});
	}

	@Override
	public void checkRequirements() {
		GameTextBank.instance.checkRequirement("skills");
	}
}
