/*
 * Deals fire damage to the entity that runs the effect. The hit is an always-hitting, non-critical
 * attack with a burn chance, made by a temporary entity named Fire. For ground-based use, fire
 * absorption, fire immunity or flying can stop the hit first; absorption is handled by
 * handleFireAbsorption, which DealDamage also calls for ground-based fire. After the attack the
 * code shows a hit splash and message for nonzero damage, kills creatures whose life ran out, and
 * clears the player's end-of-path entity.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatService;
import dot.combat.HitSplashType;
import dot.combat.ModifyHealthService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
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
import dot.interaction.overheadtext.OverheadTextService;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.graphics.FormatTaggedString;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DealFireDamage implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("DealFireDamage", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {

        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        NotificationService notificationService = service.notificationService;
        PlayerMovementService playerMovementService = service.playerMovementService;

        // ignore non beings
        if (!entity.isValidCombatTarget())
            return false;

        if (entity.isFeature())
            return false;

        // for ground based effects: check for natural immunity
        boolean isEnvironmental = params.getBoolean("isGroundBased", false);
        // Without a stats component these environmental checks are skipped entirely and the hit
        // goes ahead.
        if (isEnvironmental && entity.statsComponent != null) {
            // check for absorption
            double fireAbsorption = entity.statsComponent.getTotal(DefinedStatModifiers.FireAbsorption);
            // Absorption is checked before immunity and flying, so an absorbing entity is healed
            // and the fire removed instead of the hit being merely ignored.
            if (fireAbsorption > 0) {
                handleFireAbsorption(service, fireAbsorption, entity);
                return true;
            }

            // check for fire immunity
            if (entity.statsComponent.getTotal("IsFireImmune") > 0) {
                return true;
            }

            // check for Flying immunity
            if (entity.statsComponent.getTotal("IsFlying") > 0) {
                return true;
            }
        }

        // untargetable creatures are not hit
        if (entity.alignmentComponent != null && entity.alignmentComponent.untargetable)
            return true;

        CombatService combatService = service.combatService;

        // create ability modifiers
        AbilityModifiersFlat modifiers = new AbilityModifiersFlat();

        // chance to apply burn
        double burnChance = params.getDouble("burnChance", 0.25);
        // When the params omit them, the defaults give a 0.25 burn chance and a damage range of 5
        // to 12.
        modifiers.add(DefinedStatModifiers.BurnChance, burnChance);

        // min fire damage
        double minimumDamage = params.getDouble("minimumDamage", 5);
        modifiers.add(DefinedStatModifiers.MinimumFireDamage, minimumDamage);

        // max fire damage
        double maximumDamage = params.getDouble("maximumDamage", 12);
        modifiers.add(DefinedStatModifiers.MaximumFireDamage, maximumDamage);

        // no crits
        modifiers.add(DefinedStatModifiers.CritChance, -1.0);

        // The temporary attacker sits on the victim's own tile, so the victim must have a map
        // position.
        Entity tempEntity = new Entity();
        tempEntity.statsComponent = new StatsComponent();
        tempEntity.mapSpatialComponent = new MapSpatialComponent();
        tempEntity.mapSpatialComponent.position = entity.getMapPosition().toVector();
        tempEntity.statusEffectComponent = new StatusEffectComponent();
        tempEntity.featureComponent = new FeatureComponent();
        tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Fire"), 0, 0);

        // perform raw damage
        ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
        // The AlwaysHit special modifier is attached to request an automatic hit for this attack.
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

        ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();
        // The two nulls and the empty status list leave the attack defined by the modifiers and
        // AlwaysHit alone.
        AttackResult results = combatService._performAttack(tempEntity, entity, null,
                null, modifiers, statusEffects, specialModifiers);

        // show damage
        if (results.realDamage > 0) {
            // The splash uses the Burn style and is flagged as critical only when critResult is
            // Applied.
            Entity hitSplash = entityCreationService.hitSplash(entity, results.realDamage, HitSplashType.Burn, results.critResult == AttemptedDebuffResult.Applied);
            entityPlacerService.placeSimpleEntity(hitSplash, true);

            // show log
            boolean isNearby = entity.isNearby();
            boolean isPlayer = entity.isPlayer();
            String formatString;

            // The player gets the second-person message; other entities get a message only when
            // nearby.
            if (isNearby || isPlayer) {
                if (isPlayer)
                    formatString = JavaScanner.M("Fire deals %1$s to you.", GameContextService.LocalizationDescription.__description__("%1$s is the text of the damage, e.g. \"10 fire\".\n"));
                else
                    formatString = JavaScanner.M("Fire deals %1$s to %2$s.", GameContextService.LocalizationDescription.__description__("%1$s is the text of the damage, e.g. \"10 fire\".\n\n%1$s is the name of the creature, e.g. \"Junior Iguana\".\n"));


                DamageType damageType = DamageTypeBank.instance.get("fire");
                notificationService.addHitMessage(formatString, results.realDamage, entity, damageType);
            }
        }

        // if the entity is dead: kill it
        if (entity.isDead() && entity.isCreature()
        ) {
            // Death is resolved here after the messages, and only for creatures, with the
            // localizable text fire as the cause.
            entityPlacerService.killEntity(entity, null, LocalizableText.T("fire"));
        }

        if (entity.isPlayer()) {
            // Runs after every hit that reaches the attack, including ones that dealt zero damage.
            playerMovementService.endPathUseEntity = null;
        }

        return true;
    }

    /**
     * Heals the entity by the absorption amount, then removes every entity on its tile whose
     * feature has the fire tag. If the entity is nearby, it also plays a flame animation and posts
     * a message. The method is public and static so DealDamage can reuse it for ground-based fire.
     */
    public static void handleFireAbsorption(GameContextService service, double fireAbsorption, Entity entity) {

        ModifyHealthService modifyHealthService = service.modifyHealthService;
        MapRegionService mapRegionService = service.mapRegionService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        OverheadTextService overheadTextService = service.overheadTextService;
        EntityCreationService entityCreationService = service.entityCreationService;
        NotificationService notificationService = service.notificationService;

        modifyHealthService.heal(entity, fireAbsorption);

        // remove the fire
        MapPosition position = entity.getMapPosition();
        // The filter expects any entity with a feature component to hold a feature that has tags.
        List<Entity> fires = mapRegionService.getEntitiesAtPosition(position).stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.tags.contains("fire"))
                .collect(Collectors.toList());

        entityPlacerService.removeEntities(fires);

        // play special fire particles!
        if (entity.isNearby()) {
            // get image by name
            AnimationContext animation = ImageBank.instance.getAnimationSafe("flame_aura_fast");
            // A missing animation skips both the animation and the message, but the healing and
            // fire removal above have already happened.
            if (animation == null) {
                Logger.information("Animation type flame_aura could not be found");
                return;
            }

            // play the absorption animation
            Entity animationEntity = entityCreationService.createAnimation(animation, entity, entity.getMapPosition(), entity.getMapSize());
            entityPlacerService.placeSimpleEntity(animationEntity, true);

            // show log
            String text = GameContextService.L("[format:monster]%1$s[format:normal] absorbs fire, healing %2$s.", GameContextService.LocalizationDescription.__description__("%1$s is the name of a creature, e.g. \"Fireface\".\n%2$s is the amount of health healed, e.g. \"5\".\n"), entity.getName(), fireAbsorption);
            FormatTaggedString formatTaggedString = new FormatTaggedString(text);
            notificationService.addMessage(formatTaggedString);
        }

    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        // The description is fixed and ignores the params.
        return JavaScanner.M("Fire Damage");
    }

}
