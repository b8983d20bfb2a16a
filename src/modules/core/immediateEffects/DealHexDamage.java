/*
 * Deals floor-rune hex damage to the entity that runs the effect, sized as a fraction of its life
 * and clamped to a range. Hex-immune and untargetable entities are spared, and so are entities
 * aligned with the first hex feature on their tile. The hit is an always-hitting, non-critical
 * attack by a temporary entity named Hex. Afterwards the code shows a splash and message for
 * nonzero damage, kills dead creatures and clears the player's end-of-path entity.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatService;
import dot.combat.HitSplashType;
import dot.controls.PlayerMovementService;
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
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class DealHexDamage implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("DealHexDamage", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {

        CombatService combatService = service.combatService;
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        NotificationService notificationService = service.notificationService;
        PlayerMovementService playerMovementService = service.playerMovementService;

        // The clamp string gives the allowed damage range; with the default, damage stays between
        // 1 and 6.
        String clampStr = params.getStr("clamp", "1-6");
        // This is the fraction of life dealt before clamping.
        double percent = params.getDouble("percent", 0.06666);

        int minimum = StringUtils.getMinimum(clampStr);
        int maximum = StringUtils.getMaximum(clampStr);

        // Dead entities and features return false; the spared cases below return true.
        if (entity.isDead())
            return false;

        if (entity.isFeature())
            return false;

        if (entity.statsComponent != null) {
            // check for hex immunity
            if (entity.statsComponent.getTotal("IsHexImmune") > 0) {
                return true;
            }
        }

        // untargetable creatures are not hit
        if (entity.alignmentComponent != null && entity.alignmentComponent.untargetable) {
            return true;
        }

        MapPosition targetPosition = entity.getMapPosition();

        // Only the first entity on the tile whose feature is hex is considered. If none is found,
        // no alignment check is made and the hit goes ahead.
        Entity hexSource = service.mapRegionService.getEntitiesAtPosition(targetPosition).stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("hex"))
                .findFirst()
                .orElse(null);

        // the rune doesn't hurt creatures aligned with it
        if (hexSource != null && hexSource.isAligned(entity, false))
            return true;

        // generate damage
        int damage = (int) Math.round(percent * entity.lifeComponent.getLife());
        // Example with the default percent: a getLife of 60 gives round(3.9996) = 4, which is
        // kept; 200 gives 13, clamped to 6; 5 gives 0, raised to 1. The entity must have a life
        // component.
        damage = Utils.clamp(minimum, damage, maximum);

        // create ability modifiers
        AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
        // Equal minimum and maximum make the damage a fixed amount.
        modifiers.add(DefinedStatModifiers.MinimumHexDamage, damage);
        modifiers.add(DefinedStatModifiers.MaximumHexDamage, damage);
        modifiers.add(DefinedStatModifiers.CritChance, -1.0);

        Entity tempEntity = new Entity();
        tempEntity.statsComponent = new StatsComponent();
        tempEntity.mapSpatialComponent = new MapSpatialComponent();
        // The temporary Hex attacker stands on the target's tile.
        tempEntity.mapSpatialComponent.position = targetPosition.toVector();
        tempEntity.statusEffectComponent = new StatusEffectComponent();
        tempEntity.featureComponent = new FeatureComponent();
        tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Hex"), 0, 0);

        // perform raw damage
        ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

        ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();
        AttackResult results = combatService._performAttack(tempEntity, entity, null,
                null, modifiers, statusEffects, specialModifiers);

        // show damage
        if (results.realDamage > 0) {
            // create the hitsplash
            DamageType hex = DamageTypeBank.instance.get("hex");
            // The splash colour comes from the hex damage type's hitSplashColor, and the same type
            // is reused for the message below.
            Entity hitSplash = entityCreationService.hitSplash(entity, results.realDamage, new HitSplashType(hex.hitSplashColor), results.critResult == AttemptedDebuffResult.Applied, true);
            entityPlacerService.placeSimpleEntity(hitSplash, true);

            // show log
            boolean isNearby = entity.isNearby();
            boolean isPlayer = entity.isPlayer();
            String formatString;

            // The player gets the second-person message; other entities get a message only when
            // nearby.
            if (isNearby || isPlayer) {
                if (isPlayer)
                    formatString = JavaScanner.M("Floor Rune deals %1$s to you.", GameContextService.LocalizationDescription.__description__("%1$s is the text of the damage, e.g. \"5 hex\".\n"));

                else
                    formatString = JavaScanner.M("Floor Rune deals %1$s to %2$s.", GameContextService.LocalizationDescription.__description__("%1$s is the text of the damage, e.g. \"5 hex\".\n\n%1$s is the name of the creature, e.g. \"Junior Iguana\".\n"));

                notificationService.addHitMessage(formatString, results.realDamage, entity, hex);
            }
        }

        // if the entity is dead: kill it
        if (entity.isDead() && entity.isCreature()) {
            // Death is handled here, and only for creatures, with hex magic as the cause.
            entityPlacerService.killEntity(entity, null, LocalizableText.T("hex magic"));
        }

        if (entity.isPlayer()) {
            // Runs after every hit that reaches the attack, whether or not it dealt damage.
            service.playerMovementService.endPathUseEntity = null;
        }

        return true;
    }


    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Hex Damage");
    }

}
