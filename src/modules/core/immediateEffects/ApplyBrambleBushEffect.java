/*
 * Immediate effect that hurts an entity caught in brambles. It entangles the target, then runs a
 * combat attack from a throwaway feature entity placed at the target's position. It shows a hit
 * splash when real damage lands and kills creatures that die from it. Dead entities and features
 * are refused with false, while creatures tagged bramble_immune are skipped but report success.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.statuseffects.StatusEffectBank;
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
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class ApplyBrambleBushEffect implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ApplyBrambleBushEffect", this);
	}
	
	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		
		// Skip dead entities, features and bramble-immune creatures
		if (entity.isDead()) return false;
		if (entity.isFeature()) return false;
		// Immune creatures return true, unlike the dead and feature cases, so the effect counts as
		// handled even though nothing is applied.
		if (entity.isCreature() && entity.monsterComponent.monster.tags.contains("bramble_immune")) return true;
		
		CombatService combatService = service.combatService;
		
	
		// Simulate an attack from the bramble bush
		AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
		// Fixes damage at 4, since minimum and maximum are both 4, with armor penetration 1.0 and
		// crit chance lowered by 1.0. The combat service turns these into the actual damage.
		modifiers.add(DefinedStatModifiers.ArmorPen, 1.0);
		modifiers.add(DefinedStatModifiers.MinimumDamage, 4.0);
		modifiers.add(DefinedStatModifiers.MaximumDamage, 4.0);
		modifiers.add(DefinedStatModifiers.CritChance, -1.0);
		
		// This attacker exists only for this call. It gets stats, a position copied from the
		// target, a status effect component and a feature named Bramble Bush, so the combat code
		// sees an attacker that reads as a feature. It is not placed on the map here.
		Entity tempEntity = new Entity();
		tempEntity.statsComponent = new StatsComponent();
		tempEntity.mapSpatialComponent = new MapSpatialComponent();
		tempEntity.mapSpatialComponent.position = entity.getMapPosition().toVector();
		tempEntity.statusEffectComponent = new StatusEffectComponent();
		tempEntity.featureComponent = new FeatureComponent();
		tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Bramble Bush"), 0, 0);

		ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
		// AlwaysHit stops the attack from missing, so the outcome rests on the modifiers and the
		// target's defenses.
		specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

		ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();

		// Entangled is applied directly, with no source, before the attack, which leaves the
		// attack's own status effect list empty. If the definition is missing, only a log line is
		// written and the damage still happens.
		StatusEffectDefinition entangled = StatusEffectBank.instance.get("entangled");
		if (entangled == null) {
			Logger.information("Failed to find status effect entangled");
		} else {
			service.statusEffectsService.applyEffectsFromDefinition(entity, null, entangled);
		}
		
		AttackResult results = combatService._performAttack(tempEntity, entity, null, null, modifiers, statusEffects, specialModifiers);

		// Add hit splatter
		if (results.realDamage > 0) {
			Entity hitSplash = service.entityCreationService.hitSplash(entity, results.realDamage, results.getHitSplashType(), results.critResult == AttemptedDebuffResult.Applied);
			entityPlacerService.placeSimpleEntity(hitSplash, true);
		}
		
		// Kill creatures
		if (entity.isDead() && entity.isCreature()) {
			entityPlacerService.killEntity(entity, null, LocalizableText.T("brambles"));
		}
		
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return JavaScanner.M("Bramble Bush");
	}

}
