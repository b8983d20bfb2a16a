/*
 * Turns a Fulmination attack into an overloaded one when the player has the `overload_spellcharge`
 * status. It adds full stun chance and a thunder damage multiplier, then removes that status and
 * `overload_status`, and queues a combat message. Because the charge is removed in the same call,
 * one charge affects only one attack.
 */
package modules.abilities.data.attackmodifiers;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.attackmodifier.AttackModifier;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityBank;
import dot.data.skills.Skills;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

public class OverloadCustomBehaviorAttackModifier extends AttackModifier {

	public OverloadCustomBehaviorAttackModifier() {
		super("OverloadCustomBehavior");
	}

	@Override
	public void execute(GameContextService gameContext, AttackResult attackResult) {
		var statusEffectsService = gameContext.statusEffectsService;
		var player = gameContext.player;
		var notificationService = gameContext.notificationService;
		var ability = attackResult.abilityUsed;
		if (ability == null) {
			return;
		}
		var abilityData = AbilityBank.instance.getSafe(ability.key);
		if (abilityData == null) {
			return;
		}
		var skill = abilityData.skill;
		if (skill == null) {
			return;
		}
		if (skill != Skills.Fulmination) {
			return;
		}
		// The charge is looked up on `gameContext.player`, not on the attacker named in
		// `attackResult`.
		var spellCharge = statusEffectsService.getFirstByKey(player, "overload_spellcharge");
		if (spellCharge == null) {
			return;
		}
		// Both bonuses are added with value 1.0, and only after every earlier check has passed.
		attackResult.modifiers.add(DefinedStatModifiers.StunChance, 1.0);
		attackResult.modifiers.add(DefinedStatModifiers.ThunderDamageMultiplier, 1.0);
		// Removing the charge here keeps the bonus to a single attack; without it, every later
		// Fulmination attack would also be overloaded.
		statusEffectsService.removeByKey(player, "overload_spellcharge");
		// `overload_status` is removed even though it was never checked, so it is cleared together
		// with the charge.
		statusEffectsService.removeByKey(player, "overload_status");
		notificationService.queueCombatMessage("Your attack is overloaded!", NotificationType.Combat);
	}

	@Override
	public AttackModifier create(Params parameters) {
		// No parameters are read, so every instance behaves the same.
		return new OverloadCustomBehaviorAttackModifier();
	}
}
