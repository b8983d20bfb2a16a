/*
 * Fires a crystal snare at the entity that triggered it. A throwaway trap entity on the target's
 * tile attacks it with 3 to 5 essence damage, a stun chance of 1 and crit chance pushed as low as
 * a double allows. After CombatService._performAttack returns, a thunder sound plays for players
 * and nearby targets, and a player's pending end-of-path entity use is cleared. A hit splash and
 * combat notifications follow only if real damage was dealt. A creature left dead is removed
 * through killEntity. execute returns false only when the target was dead on entry.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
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
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class NullmancerTrap implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("NullmancerTrap", this);
    }

    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        CombatService combatService = gameContext.combatService;
        EntityCreationService entityCreationService = gameContext.entityCreationService;
        EntityPlacerService entityPlacerService = gameContext.entityPlacerService;
        NotificationService notificationService = gameContext.notificationService;

        if (target.isDead()) {
            return false;
        }

        AbilityModifiersFlat abilityModifiers = new AbilityModifiersFlat();
        abilityModifiers.add(DefinedStatModifiers.MinimumEssenceDamage, 3);
        abilityModifiers.add(DefinedStatModifiers.MaximumEssenceDamage, 5);
        // Adding -Double.MAX_VALUE outweighs any finite crit chance the attack could otherwise
        // have. This matches the hard-coded false crit flag on the hit splash below.
        abilityModifiers.add(DefinedStatModifiers.CritChance, -Double.MAX_VALUE);
        abilityModifiers.add(DefinedStatModifiers.StunChance, 1);

        ArrayList<AbilityAttackSpecialModifier> specialModifiers = Utils.arrayListOf(
            AbilityAttackSpecialModifierType.AlwaysHit.of(0)
        );
        
        Entity tempEntity = new Entity();
        tempEntity.statsComponent = new StatsComponent();
        tempEntity.mapSpatialComponent = new MapSpatialComponent();
        tempEntity.mapSpatialComponent.position = target.getMapPosition().toVector();
        tempEntity.statusEffectComponent = new StatusEffectComponent();
        tempEntity.featureComponent = new FeatureComponent();
        tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Crystal Snare"), 0, 0);
        
        // Status definitions are null here, so the attack carries no status list of its own.
        // Whatever ends up in results.appliedEffects is reported later by logTrapHit.
        AttackResult results = combatService._performAttack(tempEntity, target, null, null, abilityModifiers, null, specialModifiers);

        if (target.isPlayer() || target.isNearby()) {
            gameContext.soundService.playSound("thunder");
        }

        if (target.isPlayer()) {
            // Drops the entity the player's current path was set to use at its end.
            gameContext.playerMovementService.endPathUseEntity = null;
        }

        // The splash and the messages both depend on realDamage being above 0. A snare that deals
        // 0 damage still plays the sound but shows no splash and logs nothing.
        if (results.realDamage > 0) {
            Entity hitAnimation = entityCreationService.hitSplash(target, results.realDamage, results.getHitSplashType(), false);
            entityPlacerService.placeSimpleEntity(hitAnimation, true);
            logTrapHit(notificationService, target, results.realDamage, results);
        }
        
        if (target.isDead() && target.isCreature()) {
            entityPlacerService.killEntity(target, null, LocalizableText.T("Crystal Snare"));
        }
        return true;
    }

    /**
     * Builds a hit message for the player in the second person, or for a nearby creature named as
     * %3$s, and then lists the effects the attack applied; targets that are neither get nothing.
     * The description strings are notes for translators on what each placeholder holds. The damage
     * type is looked up as "essence" to match the essence damage range set in execute.
     */
    private void logTrapHit(NotificationService notificationService, Entity target, int damage, AttackResult results) {
        boolean isNearby = target.isNearby();
        boolean isPlayer = target.isPlayer();
        if (isNearby || isPlayer) {
            String formatString;
            if (isPlayer) {
                formatString = JavaScanner.M("%1$s deals %2$s to you.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the trap, e.g. \"Crystal Snare\".\n\n%2$s is the text of the damage, e.g. \"4 essence\".\n"));
            } else {
                formatString = JavaScanner.M("%1$s deals %2$s to %3$s.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the trap, e.g. \"Crystal Snare\".\n\n%2$s is the text of the damage, e.g. \"4 essence\".\n\n%3$s is the name of the creature, e.g. \"Junior Iguana\".\n"));
            }

            DamageType damageType = DamageTypeBank.instance.get("essence");
            notificationService.addHitMessage(formatString, damage, target, damageType, "Crystal Snare");
            notificationService.addTrapEffectMessages("Crystal Snare", target, results.appliedEffects);
        }
    }

    /**
     * Tooltip text; it does not depend on context or params.
     */
    public String getDescription(GameContextService gameContext, Params params) {
        return JavaScanner.M("Crystal Trap");
    }
}
