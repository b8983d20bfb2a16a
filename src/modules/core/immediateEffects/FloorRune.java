/*
 * Resolves a floor rune trap against the entity passed in. It builds a one-off attack with fixed
 * damage, guaranteed hit, cripple and bleed chances, and a two-turn immobilizing status. The
 * attack is run through the combat service from a temporary attacker standing on the target's
 * tile. A hit splash is shown for real damage, and a creature killed by the hit is removed. A
 * target that is already dead returns false; otherwise true.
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
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.Feature;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class FloorRune implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("FloorRune", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity target, Params params) {
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		if (target.isDead())
			return false;

		Utils.randInt(5, 12);
		
		CombatService combatService = service.combatService;
		// Damage rolls between 8 and 24 with armour penetration 1.0. A -1.0 crit chance is added,
		// along with 48% cripple and 45% bleed chances.
		AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
		modifiers.add(DefinedStatModifiers.ArmorPen, 1.0);
		modifiers.add(DefinedStatModifiers.MinimumDamage, 8.0);
		modifiers.add(DefinedStatModifiers.MaximumDamage, 24.0);
		modifiers.add(DefinedStatModifiers.CritChance, -1.0);
		modifiers.add(DefinedStatModifiers.CrippleChance, 0.48);
		modifiers.add(DefinedStatModifiers.BleedChance, 0.45);

		ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
		// AlwaysHit means the attack cannot miss.
		specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));
		
		ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();
		// A new status definition is built on every call. It disables movement and mobility for 2
		// turns and can be resisted through PhysicalWarding.
		StatusEffectDefinition statusEffect = new StatusEffectDefinition();
		String name = JavaScanner.M("Immobilized");
		statusEffect.name = name;
		statusEffect.nameText = LocalizableText.T(name);
		statusEffect.key = "floor_rune_immobilized";
		statusEffect.turns = 2;
		statusEffect.icon = "status_beartrap";
		statusEffect.color = new Color(8938767);
		statusEffect.resistedBy = DefinedStatModifiers.PhysicalWarding;
		statusEffect.modifiers.add(DefinedStatModifiers.MovementDisabled.of(1.0));
		statusEffect.modifiers.add(DefinedStatModifiers.MobilityDisabled.of(1.0));
		statusEffects.add(statusEffect);

		// The temporary attacker carries only the components the attack reads: stats, a position
		// on the target's tile, status effects, and a feature component named "Floor Rune".
		Entity tempEntity = new Entity();
		tempEntity.statsComponent = new StatsComponent();
		tempEntity.mapSpatialComponent = new MapSpatialComponent();
		tempEntity.mapSpatialComponent.position = target.getMapPosition().toVector();
		tempEntity.statusEffectComponent = new StatusEffectComponent();
		tempEntity.featureComponent = new FeatureComponent();
		tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Floor Rune"), 0, 0);
		AttackResult results = combatService._performAttack(tempEntity, target, null, null, modifiers, statusEffects, specialModifiers);

		// A splash appears only for damage above zero. Its crit flag is set when the crit result
		// is Applied.
		if (results.realDamage > 0) {
			Entity hitSplash = service.entityCreationService.hitSplash(target, results.realDamage, results.getHitSplashType(), results.critResult == AttemptedDebuffResult.Applied);
			entityPlacerService.placeSimpleEntity(hitSplash, true);
		}

		// Only creatures are removed through killEntity; a dead player is left to other code.
		if (target.isDead()) {
			if (target.isCreature()) {
				entityPlacerService.killEntity(target, null);
			}
		}

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return JavaScanner.M("Floor Rune");
	}

}
