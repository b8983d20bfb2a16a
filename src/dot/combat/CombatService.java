/*
 * Runs single attacks between entities by queuing combat steps on a CombatSequence and executing
 * them against one shared AttackResult, which each step reads and updates. The public overloads
 * build that result through CombatUtil.createAttackResult and then run the full chain. Damage
 * outside the chain goes through dealDamage, which lowers health through ModifyHealthService,
 * shows hit splashes and kills dead creatures. Helpers cover stance-turn extension after an
 * attack, one-tile push positions, picking a nearby defender and the static hit-chance formula.
 */
package dot.combat;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.steps.ApplyAttackModifiers;
import dot.combat.steps.ApplyCustomStatusEffects;
import dot.combat.steps.ApplyOnHitEffects;
import dot.combat.steps.CooldownReductionSpecialModifier;
import dot.combat.steps.Counter;
import dot.combat.steps.Crit;
import dot.combat.steps.Decapitation;
import dot.combat.steps.DetermineIfHitOrDodge;
import dot.combat.steps.DetermineIfMissileAttack;
import dot.combat.steps.EnergyGainSpecialModifier;
import dot.combat.steps.EscapeChance;
import dot.combat.steps.FirstStrike;
import dot.combat.steps.InitialSetup;
import dot.combat.steps.Knockback;
import dot.combat.steps.LifeSteal;
import dot.combat.steps.MarkAttackerNotNeutral;
import dot.combat.steps.MissileDeflection;
import dot.combat.steps.Multishot;
import dot.combat.steps.Multistrike;
import dot.combat.steps.Parry;
import dot.combat.steps.PreProcessDealDamage;
import dot.combat.steps.Reflection;
import dot.combat.steps.RetreatChance;
import dot.combat.steps.SelfDamage;
import dot.combat.steps.SpeedMatching;
import dot.combat.steps.WakeUpFromSleep;
import dot.combat.steps.calculations.DamageAfterResists;
import dot.combat.steps.calculations.DamageBeforeResists;
import dot.combat.steps.calculations.DamageMultiplier;
import dot.combat.steps.calculations.PenetrationAmount;
import dot.combat.steps.calculations.RealDamage;
import dot.combat.steps.calculations.ResistedAmountAfterPen;
import dot.combat.steps.calculations.ResistedAmountBeforePen;
import dot.combat.steps.calculations.TotalDamage;
import dot.combat.steps.calculations.TrueDamageAfterEffects;
import dot.combat.steps.calculations.TrueDamageBeforeEffects;
import dot.combat.stops.StopIfDodged;
import dot.combat.stops.StopIfEscaped;
import dot.combat.stops.StopIfZeroDamageAfterResists;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.abilities.AbilityStanceExtender;
import dot.data.abilities.AbilityStanceExtenderType;
import dot.data.abilities.MonsterAbilityData;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.data.statuseffects.StanceStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.notification.NotificationService;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CombatService {

	/**
	 * Shared game context that supplies the map, the map-region lookup and the placement,
	 * creation, notification and health services used below; it is also passed to every step that
	 * takes it.
	 */
	private final GameContextService service;

	public CombatService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Attacks with no real source: a new entity with fresh stats and status-effect components,
	 * placed at the defender's own position, is passed as attacker to the seven-argument overload,
	 * so isSubAttack is false and the defender modifiers are empty.
	 */
	public AttackResult _performAttackNoAttacker(Entity defender, AbilityData ability,
												 MonsterAbilityData monsterAbility,
												 AbilityModifiersFlat modifiers,
												 ArrayList<StatusEffectDefinition> statusEffects,
												 ArrayList<AbilityAttackSpecialModifier> specialModifiers) {
		Entity tempEntity = new Entity();

		tempEntity.statsComponent = new StatsComponent();

		tempEntity.mapSpatialComponent = new MapSpatialComponent();
		tempEntity.mapSpatialComponent.position = defender.getMapPosition().toVector();

		tempEntity.statusEffectComponent = new StatusEffectComponent();

		return _performAttack(tempEntity, defender, ability, monsterAbility, modifiers, statusEffects, specialModifiers);
	}

	/**
	 * Rolls only retreat, hit-or-dodge and parry on an existing result, with no damage, effects or
	 * life tracking; a fresh sequence is built on each call.
	 */
	public void _testHit(AttackResult attackResult) {
		CombatSequence combatSequence = new CombatSequence();

		// Effects-only attacks return before any roll, so their result keeps whatever hit state it
		// already had.
		if (attackResult.isEffectsOnly) {
			return;
		}

		combatSequence.addAction(new RetreatChance(service))
				.addAction(new DetermineIfHitOrDodge())
				.addAction(new Parry())
		;

		combatSequence.execute(attackResult);
	}

	/**
	 * Steps are only queued by addAction and addStop; nothing runs until execute, and the queue
	 * order is the order the result is updated in, so a step placed earlier cannot see values set
	 * by later steps.
	 */
	public void _performAttack(AttackResult attackResult) {

		Entity defender = attackResult.defender;

		// Returns before startLifeTracking, so an invalid target never gets a start without a
		// matching finish.
		if (!defender.isValidCombatTarget()) {
			return;
		}

		Utils.devDebugPrintln(attackResult.attacker + " -> " + defender);

		attackResult.startLifeTracking();

		CombatSequence combatSequence = new CombatSequence();

		combatSequence.addAction(new InitialSetup(service))
				.addAction(new ApplyAttackModifiers(service))
		;

		// Effects-only attacks skip the hit roll and every damage step, and run only on-hit
		// effects, custom effects, the escape check, knockback and retreat; they finish life
		// tracking themselves because of the early return.
		if (attackResult.isEffectsOnly) {
			combatSequence.addAction(new ApplyOnHitEffects(service))
					.addAction(new ApplyCustomStatusEffects(service))
					.addAction(new EscapeChance(service))
					.addStop(new StopIfEscaped())
					.addAction(new Knockback(service))
					.addAction(new RetreatChance(service))
			;
			combatSequence.execute(attackResult);
			attackResult.finishLifeTracking();
			return;
		}

		combatSequence.addAction(new MarkAttackerNotNeutral(service));

		// Combat start
		combatSequence.addAction(new EscapeChance(service))
				.addStop(new StopIfEscaped())
		;

		combatSequence.addAction(new RetreatChance(service))
				.addAction(new DetermineIfMissileAttack())
				.addAction(new DetermineIfHitOrDodge())
				.addAction(new Parry())
				.addStop(new StopIfDodged())
		;

		// Crit and first strike come after the dodge stop and before the damage multiplier and
		// pre-resist damage steps.
		combatSequence.addAction(new Crit())
				.addAction(new FirstStrike())
		;

		combatSequence.addAction(new DamageMultiplier())
				.addAction(new DamageBeforeResists())
		;

		combatSequence.addAction(new Counter(service))
				.addAction(new MissileDeflection())
				.addAction(new Reflection(service))
				.addAction(new SelfDamage(service))
		;

		// The resist chain runs in a fixed order: amount resisted before penetration, penetration,
		// amount resisted after it, damage after resists, then total damage.
		combatSequence.addAction(new ResistedAmountBeforePen())
				.addAction(new PenetrationAmount())
				.addAction(new ResistedAmountAfterPen())
				.addAction(new DamageAfterResists())
				.addAction(new TotalDamage())
		;

		// True damage is split around wake-up and on-hit effects, one calculation before them and
		// one after.
		combatSequence.addAction(new TrueDamageBeforeEffects());

		combatSequence.addAction(new WakeUpFromSleep(service))
				.addAction(new ApplyOnHitEffects(service))
		;

		combatSequence.addAction(new TrueDamageAfterEffects());

		combatSequence.addAction(new RealDamage())
				.addAction(new LifeSteal(service))
				.addAction(new Decapitation())
				.addAction(new PreProcessDealDamage(service))
				.addAction(new CooldownReductionSpecialModifier(service))
				.addAction(new EnergyGainSpecialModifier(service))
		;

		// Placed after the damage, life-steal, cooldown and energy steps, so knockback,
		// multistrike, custom effects and speed matching sit after this stop.
		combatSequence.addStop(new StopIfZeroDamageAfterResists());

		combatSequence.addAction(new Knockback(service))
				.addAction(new Multistrike(service))
				.addAction(new ApplyCustomStatusEffects(service))
				.addAction(new SpeedMatching(service))
		;

		// Combat end

		combatSequence.execute(attackResult);

		// Allow all previous sequences to finish before creating more
		Multishot multishot = new Multishot(service);
		multishot.execute(attackResult);

		attackResult.finishLifeTracking();
	}

	/**
	 * Main entry point: fills a new result, marks whether it is a sub-attack, runs the full
	 * sequence on it and returns it so the caller can read the outcome.
	 */
	public AttackResult _performAttack(Entity attacker, Entity defender, AbilityData ability,
									   MonsterAbilityData monsterAbility,
									   AbilityModifiersFlat modifiers,
									   AbilityModifiersFlat defenderModifiers,
									   ArrayList<StatusEffectDefinition> statusEffects,
									   ArrayList<AbilityAttackSpecialModifier> specialModifiers,
									   boolean isSubAttack) {
		AttackResult attackResult = CombatUtil.createAttackResult(attacker, defender, ability, monsterAbility, modifiers, defenderModifiers, statusEffects, specialModifiers);

		attackResult.isSubAttack = isSubAttack;

		_performAttack(attackResult);

		return attackResult;
	}

	/**
	 * Same as the nine-argument form with an empty defender modifier set.
	 */
	public AttackResult _performAttack(Entity attacker, Entity defender, AbilityData ability,
									   MonsterAbilityData monsterAbility,
									   AbilityModifiersFlat modifiers,
									   ArrayList<StatusEffectDefinition> statusEffects,
									   ArrayList<AbilityAttackSpecialModifier> specialModifiers,
									   boolean isSubAttack) {
		return _performAttack(attacker, defender, ability, monsterAbility, modifiers, new AbilityModifiersFlat(), statusEffects, specialModifiers, isSubAttack);
	}

	/**
	 * Same as the nine-argument form with empty defender modifiers and isSubAttack set to false.
	 */
	public AttackResult _performAttack(Entity attacker, Entity defender, AbilityData ability, MonsterAbilityData monsterAbility, AbilityModifiersFlat modifiers, ArrayList<StatusEffectDefinition> statusEffects, ArrayList<AbilityAttackSpecialModifier> specialModifiers) {
		return _performAttack(attacker, defender, ability, monsterAbility, modifiers, new AbilityModifiersFlat(), statusEffects, specialModifiers, false);
	}

	/**
	 * Picks another target within one tile of the attacker; the original defender is returned when
	 * no candidate is picked.
	 */
	public Entity getRandomAdjacentDefender(Entity attacker, Entity defender) {
		// Collapse the ability.getTargetEntitiesWithinRange into 1 Entity
		List<Entity> nearbyEntities = service.mapRegionService.getNearbyEntities(attacker.getMapPosition(), 1);

		// Candidates must have the monster, stats, life, spatial and alignment components, be
		// above ground and targetable, and be neither the attacker nor the defender; the
		// line-distance check keeps only those at most one tile from the attacker.
		nearbyEntities = nearbyEntities.stream()
				.filter(x -> x.monsterComponent != null)
				.filter(x -> x.statsComponent != null)
				.filter(x -> x.lifeComponent != null)
				.filter(x -> x.mapSpatialComponent != null)
				.filter(x -> x.alignmentComponent != null)
				.filter(x -> !x.mapSpatialComponent.isUnderGround)
				.filter(x -> !x.alignmentComponent.untargetable)
				.filter(x -> x != attacker)
				.filter(x -> x != defender)
				.filter(x -> x.lineDistanceTo(attacker) <= 1)
				.collect(Collectors.toList());

		// Take one random Entity, falling back to the original defender
		Entity selected = Utils.randomItem(nearbyEntities);

		if (selected != null) {
			return selected;
		}

		return defender;
	}

	/**
	 * Extends the stance of the player after an attack. If the player attacked, each outcome
	 * (bleed applied, real damage above zero, knockback applied, stun applied) adds the amount of
	 * the first extender of the matching type, so one attack can add several times. If the player
	 * was attacked and dodged, only the DodgeAttack extender applies. When neither entity is the
	 * player, or the player has no stance, nothing changes.
	 */
	public void handleStanceExtenders(Entity attackingEntity, Entity attackedEntity, AttackResult attackResult) {
		if (attackingEntity.isPlayer()) {
			StanceStatusEffect stance = attackingEntity.statusEffectComponent.getStance();

			if (stance == null) {
				return;
			}

			ApplyEffectsResult effectsResult = attackResult.appliedEffects;

			if (effectsResult.bleedApplied == AttemptedDebuffResult.Applied) {
				AbilityStanceExtender extender = stance.extenders
						.stream()
						.filter(x -> x.type == AbilityStanceExtenderType.CauseBleed)
						.findFirst()
						.orElse(null);

				if (extender != null) {
					stance.turns += extender.amount;
				}
			}

			if (attackResult.realDamage > 0) {
				AbilityStanceExtender extender = stance.extenders
						.stream()
						.filter(x -> x.type == AbilityStanceExtenderType.OnHit)
						.findFirst()
						.orElse(null);

				if (extender != null) {
					stance.turns += extender.amount;
				}
			}

			if (attackResult.knockbackResult == AttemptedDebuffResult.Applied) {
				AbilityStanceExtender extender = stance.extenders
						.stream()
						.filter(x -> x.type == AbilityStanceExtenderType.OnKnockback)
						.findFirst()
						.orElse(null);

				if (extender != null) {
					stance.turns += extender.amount;
				}
			}

			if (effectsResult.stunApplied == AttemptedDebuffResult.Applied) {
				AbilityStanceExtender extender = stance.extenders
						.stream()
						.filter(x -> x.type == AbilityStanceExtenderType.OnStun)
						.findFirst()
						.orElse(null);

				if (extender != null) {
					stance.turns += extender.amount;
				}
			}
		} else if (attackedEntity.isPlayer() && attackResult.attackDodged) {
			StanceStatusEffect stance = attackedEntity.statusEffectComponent.getStance();

			if (stance == null) {
				return;
			}

			AbilityStanceExtender extender = stance.extenders
					.stream()
					.filter(x -> x.type == AbilityStanceExtenderType.DodgeAttack)
					.findFirst()
					.orElse(null);

			if (extender == null) {
				return;
			}

			stance.turns += extender.amount;
		}
	}

	/**
	 * Moves at most `distance` tiles (1) from the pushing entity's position, in the direction from
	 * the pushed entity toward the pushing one. It stops before a blocked or occupied tile.
	 * Returns null when no step was taken.
	 */
	public MapPosition push(Entity pushEntity, Entity pushingEntity) {
		// Fixed at one, so the loop below tests at most one tile.
		int distance = 1;

		MapPosition enemyPosition = pushEntity.getMapPosition();
		MapPosition position = pushingEntity.getMapPosition();

		Direction direction = enemyPosition.directionTo(position);

		TileMap map = service.activeMap;

		MapPosition newPosition = position.copy();
		int amtPushed = 0;

		// Each step tests a copy and commits it only when the tile is neither blocked nor
		// occupied, so newPosition is always the last free tile reached.
		while (amtPushed < distance) {
			MapPosition testPosition = newPosition.copy();

			testPosition.move(direction);

			// Stop at blocked tiles or occupied cells
			if (map.isBlocked(testPosition.x, testPosition.y) || map.occupied[testPosition.x][testPosition.y] != null) {
				break;
			}

			newPosition = testPosition;
			amtPushed++;
		}

		// Equal positions mean the first tile was blocked or occupied, which is reported as null
		// rather than the unchanged position.
		if (newPosition.isEqualTo(position)) {
			return null;
		} else {
			return newPosition;
		}
	}

	/**
	 * Damage with no attacker, such as from a status effect; the damage type is kept so the death
	 * can be credited to it.
	 */
	public void dealDamage(Entity entity, int damage, HitSplashType type, boolean isCrit, DeathByStatusEffectDamageType damageType) {
		// Attacker is always null here
		if (entity == null) {
			return;
		}

		if (!entity.isValidCombatTarget()) {
			Logger.warning("Attempt to deal damage to a non-combat target " + entity.getName());
			return;
		}

		dealDamage(entity, null, damage, type, isCrit, damageType);
	}

	/**
	 * Like the overload above, with the damage type left as NotSpecified, so the kill source falls
	 * back to Unknown.
	 */
	public void dealDamage(Entity entity, int damage, HitSplashType type, boolean isCrit) {
		// Attacker is always null here
		if (entity == null) {
			return;
		}

		if (!entity.isValidCombatTarget()) {
			Logger.warning("Attempt to deal damage to a non-combat target " + entity.getName());
			return;
		}

		dealDamage(entity, null, damage, type, isCrit, DeathByStatusEffectDamageType.NotSpecified);
	}

	/**
	 * Health is lowered first through preProcessDealDamage, so the death check below sees the
	 * updated state. A hit splash is made only for the player or an entity whose nearby flag is
	 * set. Only dead creatures are killed, and the status-effect death is logged only for nearby
	 * ones.
	 */
	public void dealDamage(Entity entity, Entity attacker, int damage, HitSplashType type, boolean isCrit, DeathByStatusEffectDamageType damageType) {
		if (entity == null) {
			return;
		}

		if (!entity.isValidCombatTarget()) {
			Logger.warning("Attempt to deal damage to a non-combat target " + entity.getName());
			return;
		}

		EntityPlacerService entityPlacerService = service.entityPlacerService;
		EntityCreationService entityCreationService = service.entityCreationService;
		NotificationService notificationService = service.notificationService;

		preProcessDealDamage(attacker, entity, damage, damageType);

		boolean isNearby = entity.mapBehaviorComponent != null && entity.mapBehaviorComponent.nearbyFlag;

		if (entity.isPlayer() || isNearby) {
			Entity hitSplash = entityCreationService.hitSplash(entity, damage, type, isCrit);

			if (hitSplash != null) {
				entityPlacerService.placeSimpleEntity(hitSplash, true);
			}
		}

		if (entity.isDead() && entity.isCreature()) {
			entityPlacerService.killEntity(entity, attacker);

			if (isNearby) {
				notificationService.logDeathByStatusEffect(entity, damageType);
			}
		}
	}

	/**
	 * Total of one stat from the entity's own stats component.
	 */
	private double getStat(StatModifierType type, Entity entity) {
		return entity.statsComponent.getTotal(type);
	}

	/**
	 * Sums the ability modifier for the stat with the entity's own total, or returns the modifier
	 * alone when modifiersOnly is set; for a modifier of 5 and a total of 20 that is 25, or 5.
	 */
	private double getStat(StatModifierType type, Entity entity, boolean modifiersOnly, AbilityModifiersFlat modifiers) {
		if (entity.statsComponent == null) { System.out.println("YOU FOUND IT"); }

		entity.statsComponent.get(type);
		double ability = modifiers.get(type);

		double value = ability;
		if (!modifiersOnly) {
			value += entity.statsComponent.getTotal(type);
		}

		return value;
	}

	/**
	 * Normalises the inputs before the scaled formula. Accuracy under 75 is raised to 75 and the
	 * shortfall is added to dodge, so accuracy 50 with dodge 10 becomes 75 and 35. Negative dodge
	 * is turned into extra accuracy and set to zero. With 75 and 35 the result is about 0.40, and
	 * 75 with 0 gives exactly 0.75.
	 */
	public static double hitChanceCalculation(double accuracy, double dodge) {
		double baseAccuracyBonus = 75;

		if (accuracy < baseAccuracyBonus) {
			double accuracyDifference = baseAccuracyBonus - accuracy;
			dodge += Math.abs(accuracyDifference);
			accuracy = baseAccuracyBonus;
		}

		if (dodge < 0) {
			accuracy += Math.abs(dodge);
			dodge = 0;
		}

		return getHitChanceWithLargenessScaling(accuracy, dodge);
	}

	private static double getHitChanceWithLargenessScaling(double accuracy, double dodge) {
		double baseAccuracyBonus = 75;
		double largenessWeight = 500;  // drives how fast the hit chance tapers toward the mean
		double meanAtLargeAccuracyDodge = 0.5;  // meanAtLargeAccuracyDodge at large accuracy / dodge values;  which results in 50% chance to hit

		// Accuracy measured above the 75 baseline, which is never negative after the normalising
		// above.
		double accuracyAtZero = accuracy - baseAccuracyBonus;

		double denominator = accuracyAtZero + dodge;
		double ratioFactor;

		if (denominator == 0) {  // avoid potential divide-by-zero
			ratioFactor = 1;
		} else {
			// Equals 1 when accuracy above baseline and dodge are equal, and 0 when either is
			// zero, so only balanced contests are pulled toward the mean.
			ratioFactor = 2 * Math.min(accuracyAtZero, dodge) / denominator;
		}

		// Sigmoid of the combined accuracy and dodge
		double largenessFactor = (2 / (1 + Math.exp(-2 * (accuracyAtZero + dodge) / largenessWeight))) - 1;

		// How strongly the hit chance is pulled toward the mean
		double reductionExtent = ratioFactor * largenessFactor;
		// For accuracy 575 and dodge 500, the ratio factor is 1 and the largeness factor about
		// 0.964, so only about 3.6 percent of the distance from 0.5 remains: 0.75 becomes about
		// 0.509.
		double scale = 1 - reductionExtent;

		double baseHitChance = getDifferenceBasedHitChance(accuracy, dodge);
		double deltaToMean = baseHitChance - meanAtLargeAccuracyDodge;

		double scaledDelta = deltaToMean * scale;

		return scaledDelta + meanAtLargeAccuracyDodge;
	}

	/**
	 * Maps the gap between accuracy above baseline and dodge onto a curve that is 0.75 at a gap of
	 * zero and stays between 0 and 1.
	 */
	private static double getDifferenceBasedHitChance(double accuracy, double dodge) {
		double baseAccuracyBonus = 75;
		double baseHitChance = 0.75;
		double scalingFactor = 1.25;

		double difference = accuracy - baseAccuracyBonus - dodge;

		if (difference > 0) {
			// Positive gap: rises toward 1.0, since for large gaps the added term nears one
			// quarter; a gap of 100 gives about 0.97.
			return baseHitChance + difference / (100 * Math.pow((Math.pow(4.0 * difference / 100, scalingFactor)) + 1, 1 / scalingFactor));
		} else {
			// Negative gap: falls toward 0, since for large gaps the subtracted term nears 0.75; a
			// gap of minus 35 gives about 0.40.
			return baseHitChance - -difference / (100 * Math.pow((Math.pow(-difference / 75, 4)) + 1, 1.0 / 4));
		}
	}

	public double getWeaponAttackTimeAccurate(Entity entity) {
		return entity.getAttackTimeAccurate();
	}

	/**
	 * Whole-number attack time, taken from the entity itself.
	 */
	public int getWeaponAttackTime(Entity entity) {
		return entity.getAttackTime();
	}

	/**
	 * Does nothing for entities without a life component. The kill source is the attacker's name
	 * when there is one, otherwise the damage type's name unless it is NotSpecified, otherwise
	 * Unknown.
	 */
	public void preProcessDealDamage(Entity attacker, Entity defender, int damage, DeathByStatusEffectDamageType damageType) {
		ModifyHealthService modifyHealthService = service.modifyHealthService;

		if (defender.lifeComponent == null) {
			return;
		}

		LocalizableText killedBySource = LocalizableText.T("Unknown");

		if (attacker != null) {
			killedBySource = attacker.getNameText();
		} else if (damageType != DeathByStatusEffectDamageType.NotSpecified) {
			killedBySource = damageType.nameText();
		}

		Utils.devDebugPrintln(attacker + " -> " + damage + " (" + killedBySource + ") -> " + defender);
		modifyHealthService.dealDamage(defender, damage, killedBySource);
	}

	/**
	 * Damage type left as NotSpecified, so with a null attacker the kill source is Unknown.
	 */
	public void preProcessDealDamage(Entity attacker, Entity defender, int damage) {
		preProcessDealDamage(attacker, defender, damage, DeathByStatusEffectDamageType.NotSpecified);
	}
	
}
