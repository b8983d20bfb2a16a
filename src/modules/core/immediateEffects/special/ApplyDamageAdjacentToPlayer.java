/*
 * Redirects damage from the last attack on the player to one random enemy adjacent to the player.
 * It reads lastAttackAgainstPlayer and builds a fixed-damage, always-hit attack with no attacker
 * through CombatService. It then shows a hit splash, kills the target if it died, and writes the
 * target's name back onto that attack. It returns false only when no last attack is recorded.
 */
package modules.core.immediateEffects.special;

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
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;

public class ApplyDamageAdjacentToPlayer implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ApplyDamageAdjacentToPlayer", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity triggerAt, Params params) {
        // DeflectedDamage selects the source amount: when true, the deflected part of the last
        // attack is used in place of its real damage.
        boolean deflectedDamage = params.getBoolean("DeflectedDamage", false);


        AttackResult lastAttack = gameContextService.lastAttackAgainstPlayer;
        if (lastAttack == null) {
            Logger.information("Attempt to apply damage redirect when last attack is unknown.");
            return false;
        }

        int damage = lastAttack.realDamage;
        if (deflectedDamage) {
            damage = lastAttack.damageDeflected;
        }

        // Check if there is any damage left to apply.
        if (damage <= 0) {
            return true;
        }

        // A radius of 1.0 limits candidates to enemies next to the player; with no such enemy
        // there is nothing to hit.
        List<Entity> nearbyEntities = gameContextService.playerVisionService.getNearbyEnemies(1.0);
        if (nearbyEntities.isEmpty()) {
            return true;
        }

        Entity target = Utils.randomItem(nearbyEntities);
        if (target == null) {
            return true;
        }

        CombatService combatService = gameContextService.combatService;
        EntityPlacerService entityPlacerService = gameContextService.entityPlacerService;

        // MinimumDamage and MaximumDamage are both set to the redirected amount, which pins the
        // roll; e.g. 7 deflected gives a damage range of 7 to 7. ArmorPen 10 is added alongside.
        AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
        modifiers.add(DefinedStatModifiers.ArmorPen, 10);
        modifiers.add(DefinedStatModifiers.MinimumDamage, damage);
        modifiers.add(DefinedStatModifiers.MaximumDamage, damage);
        modifiers.add(DefinedStatModifiers.CritChance, -1); // no crit

        ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
        // AlwaysHit removes the miss chance, so the redirected amount is not lost to a miss.
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

        ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();

        AttackResult results = combatService._performAttackNoAttacker(target, null, null, modifiers, statusEffects, specialModifiers);

        // Build new hit info
        if (results.realDamage > 0) {
            Entity hitSplash = gameContextService.entityCreationService.hitSplash(target, results.realDamage, results.getHitSplashType(), results.critResult == AttemptedDebuffResult.Applied);
            entityPlacerService.placeSimpleEntity(hitSplash, true);
        }

        // check if dead
        if (target.isDead() && target.isCreature()) {
            entityPlacerService.killEntity(target, null, LocalizableText.T("deflected damage"));
        }

        // Records the target's name on the original attack record, so that record shows where its
        // damage went.
        lastAttack.deflectedToTarget = target.getMonsterNameText(true);

        return true;
    }
}
