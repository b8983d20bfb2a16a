/*
 * Lets the player discover the survival skill by eating berries. subscribe() registers for
 * consumed-item events only while survival is still undiscovered. The handler unsubscribes itself
 * after the discovery, so no further consumed items are inspected once it has fired.
 */
package modules.skills.interaction.survival;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerDiscoversSurvival implements IConsumes<PlayerConsumedItemEvent>, ISubscribes {


	private static final long serialVersionUID = 922899776851591808L;
	private final GameContextService service;

	public PlayerDiscoversSurvival(GameContextService service) {
		super();
		this.service = service;
	}

	@Override
	public void subscribe() {
		boolean isDiscovered = service.playerSkills.isDiscovered("survival");

		// already discovered?
		if (isDiscovered) {
			return;
		}

		EventBus.subscribe(PlayerConsumedItemEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerConsumedItemEvent event) {
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		// if you eat berries, you discover survival.
		if (!event.item.is("berry")) {
			return;
		}

		SkillData skill = Skills.get("survival");

		service.playerExperienceService.discoverSkill(skill);

		// Unsubscribing after the discovery keeps later berries from calling discoverSkill again.
		EventBus.unsubscribe(PlayerConsumedItemEvent.class, this);
	}

}
