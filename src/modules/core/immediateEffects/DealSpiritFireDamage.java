/*
 * Applies a spirit fire hazard to one entity. Dead entities and features are skipped. A
 * ground-based fire also passes over immune or flying targets, and untargetable targets are passed
 * over as well. Otherwise it runs a zero-damage, always-hit attack from a throwaway source entity,
 * so that combat only rolls the frostbite and burn chances and applies the energy drain.
 * Afterwards it places a hit splash if any damage got through, kills a creature that died, clears
 * the player's pending path use entity and posts messages for the drain and for a frostbite.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.AttemptedDebuffResult;
import dot.combat.HitSplashType;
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
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class DealSpiritFireDamage implements ImmediateEffectFactory
{
    public ImmediateEffect create()
    {
        return new ImmediateEffect("deal_spirit_fire_damage", this);
    }

    public DealSpiritFireDamage()
    {
    }

    @Override
    public boolean execute(
        GameContextService gameContextService,
        Entity entity,
        Params params)
    {
        var combatService = gameContextService.combatService;
        var entityCreationService = gameContextService.entityCreationService;
        var entityPlacerService = gameContextService.entityPlacerService;
        var notificationService = gameContextService.notificationService;
        var playerMovementService = gameContextService.playerMovementService;

        // Dead entities and features return false, while the other early exits below return true,
        // so the result tells "not applicable" apart from "handled with nothing to do".
        if (entity.isDead())
        {
            return false;
        }

        if (entity.isFeature())
        {
            return false;
        }

        // The flag is read from isGroundBased and defaults to false, so immunity and flying only
        // protect when the param is set; a target with no stats component skips both checks.
        var isEnvironmental = params.getBoolean("isGroundBased", false);
        if (isEnvironmental && entity.statsComponent != null)
        {
            if (entity.statsComponent.getTotal("IsSpiritFireImmune") > 0)
            {
                return true;
            }

            if (entity.statsComponent.getTotal("IsFlying") > 0)
            {
                return true;
            }
        }

        // Unlike the checks above, untargetable targets are spared whether or not the fire is
        // ground-based.
        if (entity.alignmentComponent != null && entity.alignmentComponent.untargetable)
        {
            return true;
        }

        var modifiers = new AbilityModifiersFlat();
        // Small flat chances of 0.03 for both frostbite and burn are the only way this attack
        // harms the target beyond the energy drain.
        modifiers.add(dot.data.DefinedStatModifiers.FrostbiteChance, 0.03);
        modifiers.add(dot.data.DefinedStatModifiers.BurnChance, 0.03);
        modifiers.add(dot.data.DefinedStatModifiers.MinimumDamage, 0.0); // Always hits, no damage
        modifiers.add(dot.data.DefinedStatModifiers.MaximumDamage, 0.0); // Always hits, no damage
        // A crit chance of -1.00 pushes the chance down by a full 1.0, so the crit flag passed to
        // the hit splash below is expected to stay off.
        modifiers.add(dot.data.DefinedStatModifiers.CritChance, -1.00);
        // The 12 here is repeated in the player message below; changing one without the other
        // makes the message report the wrong drain.
        modifiers.add(dot.data.DefinedStatModifiers.EnergyDrain, 12.0);

        // create a temporary entity to use for the damage calculation
        var tempEntity = new Entity();
        tempEntity.statsComponent = new StatsComponent();
        tempEntity.mapSpatialComponent = new MapSpatialComponent();
        // The fake source stands on the target's own tile and exists only for this one attack; it
        // is never placed on the map.
        tempEntity.mapSpatialComponent.position = entity.getMapPosition().toVector();
        tempEntity.statusEffectComponent = new StatusEffectComponent();
        tempEntity.featureComponent = new FeatureComponent();
        tempEntity.featureComponent.feature = new Feature(
            JavaScanner.M("Spirit Fire"),
            0,
            0);

        var specialModifiers = new ArrayList<AbilityAttackSpecialModifier>();
        // AlwaysHit keeps the status chances from being dodged, and EffectsOnly goes with the zero
        // damage range above.
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.EffectsOnly, 0));

        var statusEffects = new ArrayList<StatusEffectDefinition>();

        var results = combatService._performAttack(
            tempEntity,
            entity,
            null,
            null,
            modifiers,
            statusEffects,
            specialModifiers);

        // The splash uses the Frostbite type and is placed only if combat still reports real
        // damage despite the zero range.
        if (results.realDamage > 0)
        {
            var hitSplash = entityCreationService.hitSplash(entity, results.realDamage, HitSplashType.Frostbite, results.critResult == AttemptedDebuffResult.Applied);
            entityPlacerService.placeSimpleEntity(hitSplash, true);
        }

        // Death is checked after the attack; only creatures go through killEntity with "spirit
        // fire" as the cause, and a dead player is not passed to it here.
        if (entity.isDead())
        {
            if (entity.isCreature())
            {
                entityPlacerService.killEntity(entity, null, LocalizableText.T("spirit fire"));
            }
        }

        if (entity.isPlayer())
        {
            // Clears the player's pending path use entity. The drain message then fires on every
            // player hit with the fixed 12, whatever the attack results were.
            playerMovementService.endPathUseEntity = null;

            notificationService.addMessage(
                GameContextService.L("Spirit fire drains %1$s energy.", 12),
                NotificationType.Standard);
        }

        // Only an applied frostbite is announced; a burn from the 0.03 chance gets no message in
        // this method.
        if (results.appliedEffects.frostbiteApplied == AttemptedDebuffResult.Applied)
        {
            if (entity.isPlayer())
            {
                notificationService.addMessage(
                    GameContextService.L("Spirit fire frostbites you."),
                    NotificationType.Standard);
            }
            else
            {
                notificationService.addMessage(
                    GameContextService.L("Spirit fire frostbites %1$s.", entity.getNameText()),
                    NotificationType.Standard);
            }
        }

        return true;
    }

    public String getDescription(GameContextService gameContextService, Params params)
    {
        return JavaScanner.M("Spirit Fire Damage");
    }
}
