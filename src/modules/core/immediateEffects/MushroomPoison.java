/*
 * Applies a mushroom's poison to the entity that triggered it. A poison cloud ability is built on
 * each call, animated with that entity as its only defender, and then applyPoison puts the poison
 * status on it. The cloud's source is a fresh entity with only stats, position, status effect and
 * feature components, sitting on the victim's tile and named "Poison Cloud". execute returns false
 * only when the victim is already dead; otherwise it runs the full sequence and returns true.
 * Players also get an overhead fail text and have their path cleared.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.sounds.AbilitySoundPackBank;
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
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MushroomPoison implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("mushroom_poison", this);
    }
    
    public boolean execute(GameContextService gameContext, Entity attacker, Params params) {
        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;
        EntityPlacerService entityPlacerService = gameContext.entityPlacerService;
        
        if (attacker.isDead()) {
            return false;
        }
        
        CombatService combatService = gameContext.combatService;
		
		AbilityModifiersFlat abilityModifiers = new AbilityModifiersFlat();
		abilityModifiers.add(DefinedStatModifiers.ArmorPen, 1);
		
		int potentialPoisonDamage = (int) Math.round(0.50 * attacker.lifeComponent.getLife());
		int minimumPoisonDamage = 10;
		if (potentialPoisonDamage < minimumPoisonDamage) { potentialPoisonDamage = minimumPoisonDamage; };
		int maximumPoisonDamage = 40;
		if (potentialPoisonDamage > maximumPoisonDamage) { potentialPoisonDamage = maximumPoisonDamage; };
		
		// Created on every call and handed only to animateAbility, which gets from it a starting
		// tile and the feature name.
		Entity tempEntity = new Entity();
		tempEntity.statsComponent = new StatsComponent();
		tempEntity.mapSpatialComponent = new MapSpatialComponent();
		tempEntity.mapSpatialComponent.position = attacker.getMapPosition().toVector();
		tempEntity.statusEffectComponent = new StatusEffectComponent();
		tempEntity.featureComponent = new FeatureComponent();
		tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Poison Cloud"), 0, 0);
		
		AbilityData tempAbility = new AbilityData();
		// No hit splash is shown for the cloud; the poison status itself is applied separately by
		// applyPoison further down.
		tempAbility.hideHitSplash = true;
		tempAbility.soundPack = AbilitySoundPackBank.instance.getSafe("spell_poison");
		AbilityAttack tempAbilityAttack = new AbilityAttack();
		
		tempAbilityAttack.animation = ImageBank.instance.getAnimation("poisoncloudplant");
		tempAbilityAttack.singleAnimation = true;
		tempAbilityAttack.specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.NoSlide, 1));
		tempAbilityAttack.specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 1));
		tempAbilityAttack.specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.EffectsOnly, 1));
		tempAbility.attacks.add(tempAbilityAttack);
		
		// The cloud is centered on the victim unless params give xPosition or yPosition. Each axis
		// is overridden on its own, and -1, the default, keeps the victim's coordinate. For
		// example, xPosition 12 with no yPosition on a victim at (5, 8) targets (12, 8).
		MapPosition targetPosition = attacker.getMapPosition();
		int xPosition = params.getInt("xPosition", -1);
		if (xPosition != -1) {
			targetPosition.x = xPosition;
		}
		int yPosition = params.getInt("yPosition", -1);
		if (yPosition != -1) {
			targetPosition.y = yPosition;
		}
		
		// The triggering entity is both the cause of the cloud and its sole defender.
		ArrayList<Entity> defenders = new ArrayList<>();
		defenders.add(attacker);
		
		gameContext.combatAnimationService.animateAbility(tempEntity, targetPosition, defenders, null, tempAbility, null);
		
		// Checked after the animation, so a creature found dead at that point is passed to
		// killEntity with "a mushroom" as the cause; players are not passed.
		if (attacker.isDead() && attacker.isCreature()) {
			entityPlacerService.killEntity(attacker, null, LocalizableText.T("a mushroom"));
        }
		
		statusEffectsService.applyPoison(attacker);
		
		// Player feedback: the overhead text announces the fail, and clearPathWithCameraReset
		// drops the player's current path.
		if (attacker.isPlayer()) {
            gameContext.overheadTextService.createOverheadText(GameContextService.L("Critical Fail - Poison"));
			
            gameContext.playerMovementService.clearPathWithCameraReset();
        }
		
        return true;
    }
    
    /**
     * Tooltip text for the effect. It ignores both arguments and returns the same string as the
     * cloud's feature name.
     */
    public String getDescription(GameContextService gameContext, Params params) {
        return JavaScanner.M("Poison Cloud");
    }
}
