/*
 * Rolls every on-hit debuff an attack can inflict on its defender and records each outcome in a
 * fresh ApplyEffectsResult stored on the AttackResult. The checks run in a fixed order: bleed,
 * burn, poison, cripple, frostbite, stun and blight, each testing a chance stat against the
 * matching resist through onHitDebuffTest. After the rolls, any poison on the attacker's weapon is
 * handled, an energy-draining attack drains a player defender, and PlayerWoundedEvent fires when a
 * wound reached the player. Helpers give bleed an extra chance on a defender with no bleeds yet
 * and may apply a second bleed.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.ApplyEffectsResult;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatSequenceAction;
import dot.combat.events.PlayerPoisonClearedEvent;
import dot.data.DefinedStatModifiers;
import dot.data.WeaponPoison;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.engine.component.Entity;
import dot.events.PlayerWoundedEvent;
import dot.interaction.notification.NotificationType;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

public class ApplyOnHitEffects implements CombatSequenceAction {

    private final GameContextService service;

    public ApplyOnHitEffects(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {
        var statusEffectsService = service.statusEffectsService;
        var modifyHealthService = service.modifyHealthService;
        var playerAbilities = service.playerAbilities;
        var requirementsService = service.requirementsService;

        // An attack that is not effects-only must deal some damage after resists or some true
        // damage before effects; a fully absorbed hit rolls nothing.
        if (!result.isEffectsOnly && result.totalDamageAfterResists <= 0 && result.trueDamageBeforeEffects <= 0)
            return;

        var noHit = result.hasSpecialModifier(AbilityAttackSpecialModifierType.NonAggressive);

        if (noHit)
            return;

        var isNonPhysical = result.hasSpecialModifier(AbilityAttackSpecialModifierType.NonPhysical);

        if (isNonPhysical)
            return;

        var attacker = result.attacker;
        var defender = result.defender;

        // The result object is attached before the alive check, so a hit on a dead defender still
        // carries an empty effects record.
        var effectsResult = new ApplyEffectsResult();
        result.appliedEffects = effectsResult;

        if (!defender.isAlive())
            return;

        var attackerStats = attacker.statsComponent;

        // Passive on-hit debuffs from the attacker's stats are applied before any rolled debuff
        // and do not set statusApplied.
        if (attackerStats != null) {
            var physOnHitDebuffs = attackerStats.passiveOnHitDebuffs;
            statusEffectsService.applyPassiveOnHitDebuff(defender, physOnHitDebuffs);
        }

        var statusApplied = false;

        // Extra bleed chance is nonzero only when the defender has no bleeds yet; see
        // getBonusBleedChance.
        var bonusBleed = getBonusBleedChance(result);

        // apply bleed unless failed resist roll
        var woundResult = result.onHitDebuffTest(DefinedStatModifiers.BleedChance, DefinedStatModifiers.BleedResist, bonusBleed);
        effectsResult.bleedApplied = woundResult;

        if (woundResult == AttemptedDebuffResult.Applied) {
            // The same bonus severity is used for the optional doubled bleed below, so both stacks
            // match.
            var bonusBleedSeverity = result.getStat(DefinedStatModifiers.BleedSeverityBonusDamage, attacker);
            statusEffectsService.applyBleed(defender, bonusBleedSeverity, attacker);
            effectsResult.woundApplied = true;
            statusApplied = true;

            // check for crit bleed effects such as double bleed
            if (bleedDoublingCheck(result)) {
                statusEffectsService.applyBleed(defender, bonusBleedSeverity, attacker);
                effectsResult.bleedDoubleApplied = true;
            }
        }

        woundResult = result.onHitDebuffTest(DefinedStatModifiers.BurnChance, DefinedStatModifiers.BurnResist);
        effectsResult.burnApplied = woundResult;
        if (woundResult == AttemptedDebuffResult.Applied) {
            statusEffectsService.applyBurn(defender);
            effectsResult.woundApplied = true;
            statusApplied = true;
        }

        woundResult = result.onHitDebuffTest(DefinedStatModifiers.PoisonChance, DefinedStatModifiers.PoisonResist);
        effectsResult.poisonApplied = woundResult;
        if (woundResult == AttemptedDebuffResult.Applied) {
            statusEffectsService.applyPoison(defender, attacker);
            effectsResult.woundApplied = true;
            statusApplied = true;
        }

        woundResult = result.onHitDebuffTest(DefinedStatModifiers.CrippleChance, DefinedStatModifiers.CrippleResist);
        effectsResult.crippleApplied = woundResult;
        if (woundResult == AttemptedDebuffResult.Applied) {
            var cripple = statusEffectsService.applyCripple(defender);
            effectsResult.woundApplied = true;
            statusApplied = true;

            // For a player attacker who has "bake_and_shake" unlocked and passes its requirement
            // test, the new cripple also carries a Dodge modifier of -10.
            if (cripple != null && attacker.isPlayer() && playerAbilities.isAbilityUnlocked("bake_and_shake")
                    && requirementsService.requirementTest("bake_and_shake", attacker, false)) {
                cripple.modifiers.add(DefinedStatModifiers.Dodge.of(-10.0));
            }
        }

        woundResult = result.onHitDebuffTest(DefinedStatModifiers.FrostbiteChance, DefinedStatModifiers.FrostbiteResist);
        effectsResult.frostbiteApplied = woundResult;
        if (woundResult == AttemptedDebuffResult.Applied) {
            statusEffectsService.applyFrostbite(defender);
            effectsResult.woundApplied = true;
            statusApplied = true;
        }

        // check stun
        var bonusStunChance = 0.0;
        if (result.isMagic) {
            bonusStunChance += result.getStat(DefinedStatModifiers.MagicStunChance, attacker);
        }

        woundResult = result.onHitDebuffTest(DefinedStatModifiers.StunChance, DefinedStatModifiers.StunResist, bonusStunChance);
        effectsResult.stunApplied = woundResult;
        if (woundResult == AttemptedDebuffResult.Applied) {

            var stunTurnExtension = result.getStat(DefinedStatModifiers.StunTurnExtension, attacker);
            // The (int) cast truncates the extension, so an extension of 1.7 gives 3 turns and 0.4
            // leaves the base 2.
            var turns = 2 + (int) stunTurnExtension;

            var stun = statusEffectsService.applyStun(defender, turns);
            // Stun sets statusApplied but not woundApplied, so a stun by itself does not fire
            // PlayerWoundedEvent.
            statusApplied = true;

            if (stun != null && attacker.isPlayer() && playerAbilities.isAbilityUnlocked("bake_and_shake")
                    && requirementsService.requirementTest("bake_and_shake", attacker, false)) {
                var modifiers = stun.modifiers;
                // DodgeDisabled is added only when no positive one exists on the stun, so the same
                // stun does not stack it.
                var alreadyHas = modifiers.stream().anyMatch(x -> x.type == DefinedStatModifiers.DodgeDisabled && x.amount > 0);

                if (!alreadyHas) {
                    modifiers.add(DefinedStatModifiers.DodgeDisabled.of(1.0));
                }
            }
        }

        woundResult = result.onHitDebuffTest(DefinedStatModifiers.BlightChance, DefinedStatModifiers.BlightResist);
        effectsResult.blightApplied = woundResult;
        if (woundResult == AttemptedDebuffResult.Applied) {
            statusEffectsService.applyBlight(defender);
            effectsResult.woundApplied = true;
            statusApplied = true;
        }

        var poison = attackerStats != null ? attackerStats.activePoison : null;

        if (poison != null) {
            // A poison with effects applies them and reports success, which overwrites the rolled
            // poisonApplied with Applied. A countdown-only poison reports false and leaves the
            // rolled result alone.
            var didApplyEffects = handlePoison(attacker, defender, poison);

            if (didApplyEffects) {
                effectsResult.woundApplied = true;
                effectsResult.poisonApplied = AttemptedDebuffResult.Applied;
                statusApplied = true;
            }
        }

        if (defender.isPlayer()) {
            // player spend energy if applicable
            var energyDrain = result.getStat(DefinedStatModifiers.EnergyDrain, attacker);

            if (energyDrain > 0) {
                // The stored figure is truncated for the record; the full value is drained. A
                // drain of 2.7 records 2 but removes 2.7 energy.
                effectsResult.energyDrained = (int)energyDrain;
                modifyHealthService.addEnergy(defender, -energyDrain);
            }
         }

        if (statusApplied && defender.isPlayer() && effectsResult.woundApplied) {
            EventBus.fire(new PlayerWoundedEvent());
        }
    }

    /**
     * Returns the attacker's BleedInitiationChance, or 0 when that stat is not positive or the
     * defender already has at least one bleed. A missing status effect component counts as zero
     * bleeds.
     */
    private double getBonusBleedChance(AttackResult result) {
        var attacker = result.attacker;
        var defender = result.defender;

        var bleedInitiation = result.getStat(DefinedStatModifiers.BleedInitiationChance, attacker);

        if (bleedInitiation <= 0)
            return 0;

        // bonus only applies if there are not yet bleeds on defender
        var bleedCount = defender.statusEffectComponent != null ? defender.statusEffectComponent.bleedCount() : 0;

        if (bleedCount > 0) {
            return 0;
        }

        return bleedInitiation;
    }

    /**
     * Rolls the attacker's BleedDoublingChance against one random draw. A chance of 0.25 doubles
     * the bleed only when the draw is 0.25 or less; a stat of zero or below never doubles.
     */
    private boolean bleedDoublingCheck(AttackResult result) {
        var attacker = result.attacker;
        var bleedDoubling = result.getStat(DefinedStatModifiers.BleedDoublingChance, attacker);

        if (bleedDoubling <= 0)
            return false;

        if (Utils.randDouble() > bleedDoubling)
            return false;

        return true;
    }

    /**
     * Apply poison effects based on attack and defending creature.
     */
    private boolean handlePoison(Entity attackingEntity, Entity targetEntity, WeaponPoison weaponPoison) {
        var statusEffectsService = service.statusEffectsService;
        var notificationService = service.notificationService;

        // poison with status effects applies them and is cleared from the weapon;
        // otherwise it only counts down its remaining hits
        var statusEffects = weaponPoison.effects;

        if (statusEffects != null && !statusEffects.isEmpty()) {
            statusEffectsService.applyEffects(statusEffects, targetEntity);
            attackingEntity.statsComponent.clearPoison();

            var weapon = attackingEntity.getWeaponStack();
            if (weapon != null) {
                weapon.clearPoison();
            }

            // This is the only path that returns true; hits that just count down report no applied
            // effects.
            return true;
        }

        weaponPoison.hitsRemaining--;

        // With hitsRemaining at 1, this hit brings it to 0, and the poison is cleared from both
        // the stats component and the weapon stack. Only a player attacker gets the message and
        // PlayerPoisonClearedEvent.
        if (weaponPoison.hitsRemaining <= 0) {
            attackingEntity.statsComponent.clearPoison();

            var weapon = attackingEntity.getWeaponStack();
            if (weapon != null) {
                weapon.clearPoison();
            }

            if (attackingEntity.isPlayer()) {
                notificationService.addMessage(GameContextService.L("Your weapon poison wears off"), NotificationType.Standard);
                EventBus.fire(new PlayerPoisonClearedEvent());
            }
        }

        return false;
    }
}
