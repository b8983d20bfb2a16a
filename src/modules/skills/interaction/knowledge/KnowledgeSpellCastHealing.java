/*
 * Heals the player each time they activate a non-toggle ability that belongs to a magic skill. The
 * amount is their SpellCastHealing stat total. subscribe must be called to register the listener
 * on PlayerActivatedAbility. Each event then runs castSpell, which filters the ability and calls
 * ModifyHealthService.heal.
 */
package modules.skills.interaction.knowledge;

import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityTypes;
import dot.data.skills.SkillTypes;
import dot.events.PlayerActivatedAbility;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class KnowledgeSpellCastHealing implements ISubscribes {

	private static final long serialVersionUID = -6852918701526273215L;

	private GameContextService service;

	public KnowledgeSpellCastHealing(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerActivatedAbility.class, new IConsumes<PlayerActivatedAbility>() {
			@Override
			public void consumeEvent(PlayerActivatedAbility event) {
				castSpell(event);
			}
		});
	}

	public void castSpell(PlayerActivatedAbility event) {
		ModifyHealthService modifyHealthService = service.modifyHealthService;

		AbilityData ability = event.abilityWrapper.ability;

		if (ability == null)
			return;

		// Toggle abilities are skipped, so switching one on or off never heals.
		if (ability.type == AbilityTypes.Toggle)
			return;

		if (ability.skill == null)
			return;

		if (ability.skill.type != SkillTypes.Magic)
			return;

		double spellCastHealing = service.player.statsComponent.getTotal("SpellCastHealing");

		// A zero total skips the heal call entirely.
		if (spellCastHealing == 0)
			return;

		modifyHealthService.heal(service.player, spellCastHealing);
	}

}
