/*
 * Resolves a bear trap hit on the actor by running a fixed attack from a temporary trap entity
 * through the combat service. The attack always hits, deals 8 to 24 damage with full armor
 * penetration, may cripple or bleed, and carries an inline two-turn immobilizing status effect.
 * When damage lands, it places a hit splash and writes notification messages through logTrapHit. A
 * creature left dead by the hit is then killed through the entity placer service.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.mapgen3.Feature;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class BearTrap implements ImmediateEffectFactory {

	public ImmediateEffect create() {
		return new ImmediateEffect("BearTrap", this);
	}

	public boolean execute(GameContextService context, Entity actor, Params params) {
		CombatService combatService = context.combatService;
		EntityPlacerService entityPlacerService = context.entityPlacerService;
		NotificationService notificationService = context.notificationService;

		// A dead actor is not attacked, and the call returns false.
		if (actor.isDead()) {
			return false;
		}

		AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
		// An ArmorPen of 1.0 with damage from 8 to 24; cripple at 0.48 and bleed at 0.45 are
		// chances passed to the combat service.
		modifiers.add(DefinedStatModifiers.ArmorPen, 1.0);
		modifiers.add(DefinedStatModifiers.MinimumDamage, 8D);
		modifiers.add(DefinedStatModifiers.MaximumDamage, 24D);
		modifiers.add(DefinedStatModifiers.CritChance, -1D); // Disabled
		modifiers.add(DefinedStatModifiers.CrippleChance, 0.48D);
		modifiers.add(DefinedStatModifiers.BleedChance, 0.45D);

		ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
		// AlwaysHit removes the miss roll, so every trigger resolves damage and effects.
		specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

		ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();
		// The immobilize effect is built inline for 2 turns, disables movement and mobility, and
		// can be resisted by PhysicalWarding.
		StatusEffectDefinition statusEffect = new StatusEffectDefinition();
		String name = JavaScanner.M("Immobilized");
		statusEffect.name = name;
		statusEffect.nameText = LocalizableText.T(name);
		statusEffect.key = "bear_trap_immobilized";
		statusEffect.turns = 2;
		statusEffect.icon = "status_beartrap";
		statusEffect.color = new Color(8938767);
		statusEffect.resistedBy = DefinedStatModifiers.PhysicalWarding;
		statusEffect.modifiers.add(DefinedStatModifiers.MovementDisabled.of(1.0));
		statusEffect.modifiers.add(DefinedStatModifiers.MobilityDisabled.of(1.0));
		statusEffects.add(statusEffect);

		// The temporary entity acts as the attack's source; it has a fresh stats component, stands
		// on the actor's tile and carries a "Bear Trap" feature.
		Entity tempEntity = new Entity();
		tempEntity.statsComponent = new StatsComponent();
		tempEntity.mapSpatialComponent = new MapSpatialComponent();
		// Assumes the actor has a map position; a null position would fail here.
		tempEntity.mapSpatialComponent.position = actor.getMapPosition().toVector();
		tempEntity.statusEffectComponent = new StatusEffectComponent();
		tempEntity.featureComponent = new FeatureComponent();
		tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Bear Trap"), 0, 0);

		AttackResult results =
				combatService._performAttack(tempEntity, actor, null, null, modifiers, statusEffects, specialModifiers);

		// Splash and messages appear only when real damage is above 0; the splash is marked as a
		// crit when critResult is Applied.
		if (results.realDamage > 0) {
			Entity hitSplash = context.entityCreationService.hitSplash(
					actor, results.realDamage, results.getHitSplashType(),
					results.critResult == AttemptedDebuffResult.Applied);
			entityPlacerService.placeSimpleEntity(hitSplash, true);

			logTrapHit(notificationService, actor, results.realDamage, results);
		}

		// Only creatures are passed to killEntity, credited to "bear trap", with no killer entity.
		if (actor.isDead() && actor.isCreature()) {
			entityPlacerService.killEntity(actor, null, LocalizableText.T("bear trap"));
		}
		return true;
	}

	/**
	 * Messages are written only when the entity is the player or nearby; the player gets a
	 * two-argument "to you" message and others get a three-argument one naming the creature.
	 */
	private void logTrapHit(NotificationService notificationService, Entity entity, int damage, AttackResult results) {
		boolean isNearby = entity.isNearby();
		boolean isPlayer = entity.isPlayer();
		if (isNearby || isPlayer) {
			String formatString;
			if (isPlayer) {
				formatString = JavaScanner.M("%1$s deals %2$s to you.",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the trap, e.g. \"Bear Trap\".\n\n" +
								"%2$s is the text of the damage, e.g. \"12 physical\".\n"));
			} else {
				formatString = JavaScanner.M("%1$s deals %2$s to %3$s.",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the trap, e.g. \"Bear Trap\".\n\n" +
								"%2$s is the text of the damage, e.g. \"12 physical\".\n\n" +
								"%3$s is the name of the creature, e.g. \"Junior Iguana\".\n"));
			}
			// The hit message always reports physical damage with the trap name "Bear Trap".
			DamageType damageType = DamageTypeBank.instance.get("physical");
			notificationService.addHitMessage(formatString, damage, entity, damageType, "Bear Trap");

			// Lists the effects the attack actually applied, taken from the attack result.
			notificationService.addTrapEffectMessages("Bear Trap", entity, results.appliedEffects);
		}
	}

	/**
	 * The description is always the localized trap name, whatever the params hold.
	 */
	public String getDescription(GameContextService context, Params params) {
		return JavaScanner.M("Bear Trap");
	}
}
