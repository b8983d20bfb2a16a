/*
 * On the first player level-up that arrives while the tooltip can be shown, fills the
 * weapon_level_up text with the skill name and the pane that lists that skill, then shows the
 * tooltip and unsubscribes. Registration is skipped when tutorials are disabled or the key is
 * already cleared. checkRequirements checks the same text bank entry that the handler fills.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.data.skills.SkillTypes;
import dot.deployment.localization.JavaScanner;
import dot.events.PlayerLevelUpEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class TutorialWeaponLevelUp implements ISubscribes, IHasRequirements {
	private static final long serialVersionUID = 7746448899769369847L;
	
	private GameContextService service;
	private final String key = "weapon_level_up";
	
	public TutorialWeaponLevelUp(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void subscribe() {
		// Kept so the anonymous handler can reach service, because this inside the handler is the
		// handler itself.
		var parent = this;
		
		if ( GameSettings.disableTutorials == true )
			return;
		
		var blinkerService = this.service.blinkerService;
		if ( blinkerService.clearedTooltips.contains(key) )
			return;

		EventBus.subscribe(PlayerLevelUpEvent.class, new IConsumes<PlayerLevelUpEvent>() {
			@Override
			public void consumeEvent(PlayerLevelUpEvent event) {
				var blinkerService = parent.service.blinkerService;
				if ( blinkerService.canShowTooltip(key) == false )
					return;

				// Defaults to Masteries. NonCombat skills switch to Skills and Magic skills to
				// Magic, so every other SkillTypes value keeps Masteries.
				var pane = JavaScanner.M("Masteries");

				if ( event.skill.type == SkillTypes.NonCombat )
					pane = JavaScanner.M("Skills");

				else if ( event.skill.type == SkillTypes.Magic )
					pane = JavaScanner.M("Magic");

				var gameText = GameTextBank.instance.get("weapon_level_up");

				var paneText = LocalizableText.T(pane);
				
				// The plain text takes pane as returned by JavaScanner.M, while textText takes
				// paneText from LocalizableText.T. For example, a Magic skill puts the Magic pane
				// into [pane] in both forms.
				gameText.text = gameText.text.replace("[skill]", event.skill.name).replace("[pane]", pane);
				gameText.textText = LocalizableText.Tc(gameText.textText.replace("[skill]", event.skill.nameText).replace("[pane]", paneText));
				
				blinkerService.showTooltip(key);
				// this is the anonymous consumer, so only this handler leaves the bus after the
				// first shown tooltip.
				EventBus.unsubscribe(PlayerLevelUpEvent.class, this);
			}
		});
	}

	@Override
	public void checkRequirements() {
		GameTextBank.instance.checkRequirement("weapon_level_up");
	}
}
