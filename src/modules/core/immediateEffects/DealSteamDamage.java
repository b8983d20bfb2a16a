/*
 * Deals steam vent damage to one entity, scaled by how far the entity stands from a nearby steam
 * vent damage area. Dead entities and features are skipped, returning false, and steam-immune or
 * untargetable ones are skipped, returning true. It then runs an always-hit attack from a
 * throwaway "Steam Vent" source with fixed damage, full armor penetration and a distance-based
 * burn chance, plus the "steam_vent" status effect when that is defined. Afterwards it shows a
 * burn splash and hit message when damage landed, kills a creature that died, and clears the
 * player's path.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttemptedDebuffResult;
import dot.combat.HitSplashType;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.damagetypes.DamageTypeBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class DealSteamDamage implements ImmediateEffectFactory
{
    public ImmediateEffect create()
    {
        return new ImmediateEffect("DealSteamDamage", this);
    }

    public DealSteamDamage()
    {
    }

    @Override
    public boolean execute(GameContextService gameContextService,
                           Entity entity,
                           Params params)
    {
        var combatService = gameContextService.combatService;
        var entityCreationService = gameContextService.entityCreationService;
        var entityPlacerService = gameContextService.entityPlacerService;
        var notificationService = gameContextService.notificationService;
        var playerMovementService = gameContextService.playerMovementService;

        if (entity.isDead())
        {
            return false;
        }

        // Do not do any damage to features
        if (entity.isFeature())
        {
            return false;
        }

        // Immunity here applies regardless of any ground flag, and flying targets get no
        // exemption.
        if (entity.statsComponent != null && entity.statsComponent.getTotal("IsSteamImmune") > 0)
        {
            return true;
        }

        if (entity.alignmentComponent != null
            && entity.alignmentComponent.untargetable)
        {
            return true;
        }

        // Default distance when no vent is found
        var distance = 3;
        var targetPosition = entity.getMapPosition();

        // Look for the steam vent close to the target
        var nearby = gameContextService.mapRegionService.getNearbyEntities(targetPosition, 2);

        // Takes the first entity within radius 2 whose feature key is "steam_vent_damage_area"; if
        // several qualify, the order of the nearby list decides which vent is measured.
        var vent = nearby
            .stream()
            .filter(x -> x.featureComponent != null)
            .filter(x -> x.featureComponent.feature.key.equals("steam_vent_damage_area"))
            .findFirst()      // => Optional<Entity>
            .orElse(null);    // => Entity

        // Without a vent the default distance of 3 is kept, so damage still happens at the
        // mid-range value.
        if (vent == null)
        {
            Logger.warning("Failed to find steam vent for damage calculation");
        }
        else
        {
            // Clamping to at least 1 keeps the divisions below from dividing by zero; standing on
            // the vent center counts as distance 1.
            distance = Math.max(1, targetPosition.lineDistanceTo(vent.getCenterPosition()));
        }

        // calculate damage
        var damage = 1 + Utils.weightedRound(12.0 / distance);
        // Worked values: at distance 1, damage is 1 + weightedRound(12.0) and burn chance is 0.14;
        // at distance 3, damage is 1 + weightedRound(4.0) and burn chance is about 0.073. Farther
        // targets get both the 1 base and the 0.04 floor.
        var burnChance = 0.04 + 0.1 / distance;

        var modifiers = new AbilityModifiersFlat();
        // Full armor penetration, with minimum and maximum set to the same value, makes the
        // computed damage exact; crit chance -1.00 keeps it from being multiplied.
        modifiers.add(DefinedStatModifiers.ArmorPen, 1.0);
        modifiers.add(DefinedStatModifiers.BurnChance, burnChance);
        modifiers.add(DefinedStatModifiers.MinimumDamage, damage);
        modifiers.add(DefinedStatModifiers.MaximumDamage, damage);
        modifiers.add(DefinedStatModifiers.CritChance, -1.00);

        // create a temporary entity to use for the damage calculation
        var tempEntity = new Entity();
        tempEntity.statsComponent = new StatsComponent();
        tempEntity.mapSpatialComponent = new MapSpatialComponent();
        tempEntity.mapSpatialComponent.position = entity.getMapPosition().toVector();
        tempEntity.statusEffectComponent = new StatusEffectComponent();
        tempEntity.featureComponent = new FeatureComponent();
        tempEntity.featureComponent.feature = new Feature(
            JavaScanner.M("Steam Vent"),
            0,
            0);

        var specialModifiers = new ArrayList<AbilityAttackSpecialModifier>();
        // Unlike spirit fire there is no EffectsOnly modifier, so the damage set above is actually
        // dealt.
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

        var statusEffects = new ArrayList<StatusEffectDefinition>();

        // A missing definition only logs a warning; the attack still runs without the status
        // effect.
        var steamStatusDefinition = StatusEffectBank.instance.getSafe("steam_vent");
        if (steamStatusDefinition == null)
        {
            Logger.warning("Failed to find steam vent status effect");
        }
        else
        {
            statusEffects.add(steamStatusDefinition);
        }

        var results = combatService._performAttack(
            tempEntity,
            entity,
            null,
            null,
            modifiers,
            statusEffects,
            specialModifiers);

        // The splash and message both depend on damage landing; a fully absorbed hit shows
        // nothing.
        if (results.realDamage > 0)
        {
            var hitSplash = entityCreationService.hitSplash(entity, results.realDamage, HitSplashType.Burn, results.critResult == AttemptedDebuffResult.Applied);
            entityPlacerService.placeSimpleEntity(hitSplash, true);

            var isNearby = entity.isNearby();
            var isPlayer = entity.isPlayer();
            // The message is shown for the player always, and for other entities only when they
            // are nearby.
            if (isNearby || isPlayer)
            {
                String formatString;
                if (isPlayer)
                {
                    formatString =
                        JavaScanner.M(
                            "Steam deals %1$s to you.",
                            GameContextService.LocalizationDescription.__description__("""
                            %1$s is the text of the damage, e.g. "7 physical".
                            """));
                }
                else
                {
                    formatString =
                        JavaScanner.M(
                            "Steam deals %1$s to %2$s.",
                            GameContextService.LocalizationDescription.__description__("""
                            %1$s is the text of the damage, e.g. "7 physical".

                            %1$s is the name of the creature, e.g. "Friendly Bear".
                            """));
                }

                // The message always reports physical damage, whatever damage type combat used.
                var damageType = DamageTypeBank.instance.get("physical");
                notificationService.addHitMessage(formatString, results.realDamage, entity, damageType);
            }
        }

        // Only creatures are routed through killEntity, with "steam" as the cause.
        if (entity.isDead())
        {
            if (entity.isCreature())
            {
                entityPlacerService.killEntity(entity, null, LocalizableText.T("steam"));
            }
        }

        if (entity.isPlayer())
        {
            // Runs on every player contact, even when no damage landed, interrupting any path in
            // progress.
            playerMovementService.clearPathWithCameraReset();
        }

        return true;
    }

    public String getDescription(GameContextService gameContextService, Params params)
    {
        return JavaScanner.M("Steam Damage");
    }
}
