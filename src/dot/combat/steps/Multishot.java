/*
 * Turns one attack into several by appending extra sub-attacks against the same defender, capped
 * at MAX_TOTAL_HITS hits in total. Each extra hit reuses a copy of the attack's modifiers with
 * chaining and bonus stats set to -100, adds NonPhysical, and then rolls ammo recovery at the
 * defender. The static getTotalHits helpers apply the same round-and-clamp to an entity's or an
 * item's Multishot stat.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.ammo.AmmoService;

import java.util.ArrayList;

public class Multishot implements CombatSequenceAction
{
	/**
	 * Counts the original hit, so at most four extra sub-attacks are appended.
	 */
	private static final int MAX_TOTAL_HITS = 5;

	private final GameContextService service;

	public Multishot(GameContextService service)
	{
		this.service = service;
	}

	public static int getTotalHits(Entity entity)
	{
		StatsComponent statsComponent = entity.statsComponent;
		// An entity without stats counts as a single hit.
		if (statsComponent == null) return 1;

		return clampTotalHits(statsComponent.getTotal(DefinedStatModifiers.Multishot));
	}

	public static int getTotalHits(ItemData itemData)
	{
		return clampTotalHits(itemData.getStatWithWeaponBonuses(DefinedStatModifiers.Multishot));
	}

	private static int clampTotalHits(double totalHits)
	{
		// Rounds to the nearest int, then clamps into 1..5: 2.6 becomes 3, 7 becomes 5, and zero
		// or negative values become 1.
		int rounded = (int) Math.round(totalHits);
		return Math.max(1, Math.min(rounded, MAX_TOTAL_HITS));
	}

	@Override
	public void execute(AttackResult result)
	{
		Entity attacker = result.attacker;

		// Sub-attacks, effects-only attacks and ability attacks get no extra shots; the sub-attack
		// check also stops extra hits from spawning further hits.
		if (result.isSubAttack) return;
		if (result.isEffectsOnly) return;
		if (result.abilityUsed != null) return;

		// Read through the result and not passed through clampTotalHits. For example, 3.4 rounds
		// to 3, and the loop from 1 then appends two extra hits.
		int totalHits = (int) Math.round(result.getStat(DefinedStatModifiers.Multishot, attacker));
		if (totalHits < 2) return;

		totalHits = Math.min(totalHits, MAX_TOTAL_HITS);
		for (int hit = 1; hit < totalHits; hit++)
		{
			appendExtraHit(result);
		}
	}

	private void appendExtraHit(AttackResult result)
	{
		var combatService = service.combatService;
		var attacker = result.attacker;
		var defender = result.defender;
		// Checked before each extra hit, so a defender that stops being a valid target receives no
		// further hits.
		if (!defender.isValidCombatTarget()) return;

		// Works on a copy so the original result's modifiers stay untouched. On the copy these
		// stats are set to -100, so the extra hit does not chain into more multishots, strikes,
		// repeats, retreats or escapes, nor get crit, life steal or decapitation.
		AbilityModifiersFlat modifiersClone = result.modifiers.copy();
		modifiersClone.set(DefinedStatModifiers.Multishot, -100);
		modifiersClone.set(DefinedStatModifiers.MultiStrike, -100);
		modifiersClone.set(DefinedStatModifiers.RepeatAttackChance, -100);
		modifiersClone.set(DefinedStatModifiers.RetreatChance, -100);
		modifiersClone.set(DefinedStatModifiers.EscapeAttackChance, -100);
		modifiersClone.set(DefinedStatModifiers.CritChance, -100);
		modifiersClone.set(DefinedStatModifiers.LifeSteal, -100);
		modifiersClone.set(DefinedStatModifiers.Decapitation, -100);

		// A new list is built so that adding NonPhysical, which also makes the Knockback step
		// skip, leaves the original attack's special modifiers unchanged.
		ArrayList<AbilityAttackSpecialModifier> specialModifiersClone = new ArrayList<>(result.specialModifiers);
		specialModifiersClone.add(AbilityAttackSpecialModifierType.NonPhysical.of(0));

		AttackResult subResult = combatService._performAttack(
				attacker,
				defender,
				null,
				null,
				modifiersClone,
				new ArrayList<StatusEffectDefinition>(),
				specialModifiersClone,
				true
		);
		// The sub-result is collected on the parent result.
		result.subAttacks.add(subResult);

		AmmoService ammoService = service.ammoService;
		// Ammo recovery is rolled once per extra hit, and a recovered stack is handed over at the
		// defender.
		ItemStack recoveredAmmo = ammoService.rollAmmoRecovery(attacker);
		if (recoveredAmmo != null)
		{
			ammoService.recoverAmmo(defender, recoveredAmmo);
		}
	}
}
