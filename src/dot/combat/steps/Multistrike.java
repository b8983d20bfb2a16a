/*
 * Lets an attack spill over onto one other hostile monster next to the attacker, dealing a share
 * of the damage the main target took. execute chooses the target and the damage share and stores
 * both on the result. appendSubAttacks then launches the spill-over as a sub-attack whose damage
 * and on-hit chances are scaled by the MultiStrike fraction. Sub-attacks never trigger it again.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.engine.component.Entity;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Multistrike implements CombatSequenceAction
{
	private final GameContextService service;

	public Multistrike(GameContextService service)
	{
		this.service = service;
	}


	@Override
	public void execute(AttackResult result)
	{
		var mapRegionService = service.mapRegionService;
		Entity attacker = result.attacker;
		Entity defender = result.defender;

		double multiStrike = result.getStat(DefinedStatModifiers.MultiStrike, attacker);
		if (multiStrike <= 0) return;
		if (result.isSubAttack) return;

		// the extra strike deals a share of the damage dealt to the defender
		int damage = Utils.weightedRound(result.totalDamageAfterResists * multiStrike);
		// For example, MultiStrike 0.3 on 40 damage after resists gives 12; a share that rounds to
		// zero cancels the strike.
		if (damage <= 0) return;

		var ability = result.abilityUsed;
		if (ability != null)
		{
			if (ability instanceof AbilityData playerAbility)
			{
				// A player ability whose target is null ends the step here, while monster
				// abilities and plain attacks go on.
				if (playerAbility.target == null)
					return;
			}
		}
		// Candidates must be monsters within one tile of the attacker with stats, life, spatial
		// and alignment components, not underground, not untargetable and not aligned with the
		// attacker.
		List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(attacker.getMapPosition(), 1)
				.stream()
				.filter(x -> x.monsterComponent != null)
				.filter(x -> x.statsComponent != null)
				.filter(x -> x.lifeComponent != null)
				.filter(x -> x.mapSpatialComponent != null)
				.filter(x -> x.alignmentComponent != null)
				.filter(x -> !x.mapSpatialComponent.isUnderGround)
				.filter(x -> !x.alignmentComponent.untargetable)
				.filter(x -> x.lineDistanceTo(attacker) <= 1)
				.filter(x -> !x.isAligned(attacker))
				.collect(Collectors.toList());
		// Removed explicitly so that neither the attacker nor the main defender can be picked as
		// the extra target.
		nearbyEntities.remove(attacker);
		nearbyEntities.remove(defender);

		Entity selectedTarget = Utils.randomItem(nearbyEntities);
		if (selectedTarget == null) return;

		// Stored on the result because appendSubAttacks reads both values back from it.
		result.multiStrikeDamage = damage;
		result.multiStrikeTarget = selectedTarget;
		appendSubAttacks(result);
	}

	private void appendSubAttacks(AttackResult result)
	{
		var attacker = result.attacker;
		CombatService combatService = service.combatService;

		if (result.multiStrikeDamage <= 0) return;


		AbilityModifiersFlat modifiersClone = result.modifiers.copy();
		double multiStrike = result.getStat(DefinedStatModifiers.MultiStrike, attacker);
		// Setting these stats to -100 on the copy keeps the spill-over from multistriking,
		// repeating, retreating or causing an escape itself.
		modifiersClone.set(DefinedStatModifiers.MultiStrike, -100);
		modifiersClone.set(DefinedStatModifiers.RepeatAttackChance, -100);
		modifiersClone.set(DefinedStatModifiers.RetreatChance, -100);
		modifiersClone.set(DefinedStatModifiers.EscapeAttackChance, -100);

		ArrayList<StatModifierType> reduceStats = new ArrayList<>();
		reduceStats.add(DefinedStatModifiers.PoisonChance);
		reduceStats.add(DefinedStatModifiers.StunChance);
		reduceStats.add(DefinedStatModifiers.CrippleChance);
		reduceStats.add(DefinedStatModifiers.CritChance);
		reduceStats.add(DefinedStatModifiers.BleedChance);
		reduceStats.add(DefinedStatModifiers.BurnChance);
		reduceStats.add(DefinedStatModifiers.FrostbiteChance);
		reduceStats.add(DefinedStatModifiers.KnockbackChance);

		// The factor is multiStrike minus one, e.g. 0.3 gives -0.7, and it is stored as the Damage
		// modifier on the copy. A multiStrike above 1 would make it positive.
		var multistrikeScaleFactor = -(1 - multiStrike);
		modifiersClone.set(DefinedStatModifiers.Damage, multistrikeScaleFactor);

		for (var reduceStat : reduceStats)
		{
			// Each listed chance gets a modifier of the factor times the attacker's own total; for
			// example, a StunChance of 0.2 with factor -0.7 gets -0.14.
			double normal = attacker.statsComponent.getTotal(reduceStat);
			double newAmount = multistrikeScaleFactor * normal;
			modifiersClone.set(reduceStat, newAmount);
		}


		// Unlike Multishot, this sub-attack keeps the parent's status effects and special
		// modifiers unchanged.
		AttackResult subResult = combatService._performAttack(
				attacker,
				result.multiStrikeTarget,
				null,
				null,
				modifiersClone,
				result.statusEffects,
				result.specialModifiers,
				true);
		result.subAttacks.add(subResult);
	}
}
