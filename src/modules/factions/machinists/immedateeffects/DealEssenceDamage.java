/*
 * Deals a fixed essence hit to the target with no attacker, then handles the visuals, death and
 * player side effects. Dead, feature, untargetable and stunned targets are skipped, as are
 * essence-immune targets and flying targets of ground-based attacks. The rest get flat modifiers
 * and an always-hit special modifier, handed to combatService._performAttackNoAttacker. A positive
 * realDamage spawns a hit splash in the essence damage type's colour. A target left dead that is a
 * creature or the player is logged and killed with "essence magic" as the cause.
 */
package modules.factions.machinists.immedateeffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatService;
import dot.combat.HitSplashType;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class DealEssenceDamage implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("deal_essence_damage",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        EntityCreationService entityCreationService = service.entityCreationService;
        // Dead and feature entities return false, while every other skip below returns true.
        if(entity.isDead()){
            return false;
        }
        if(entity.isFeature()){
            return false;
        }
        if(entity.alignmentComponent != null && entity.alignmentComponent.untargetable){
            return true;
        }

        // The target is expected to have a statusEffectComponent, since it is read here with no
        // null check.
        if(entity.statusEffectComponent.hasStun()){
            // stunned entities are not attacked again
            return true;
        }

        // isGroundBased is false when the param is absent, so only effects that set it spare
        // flying targets.
        boolean isGroundBased = params.getBoolean("isGroundBased",false);

        // ground based attacks can't deal damage to flying / hovering enemies
        if(isGroundBased && entity.statsComponent != null && entity.statsComponent.getTotal("IsFlying") > 0){
            return true;
        }

        // essence immune creatures can not be damaged by essence
        if(entity.statsComponent != null && entity.statsComponent.getTotal("IsEssenceImmune") > 0){
            return true;
        }




        CombatService combatService = service.combatService;
        AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
        // MinimumDamage and MaximumDamage are both 7.0, so the damage range has a single value.
        // ArmorPen 10, StunChance 1.0 and CritChance -1.0 go to the combat service as flat
        // modifiers, along with the AlwaysHit special modifier.
        modifiers.add(DefinedStatModifiers.ArmorPen,10.0);
        modifiers.add(DefinedStatModifiers.MinimumDamage,7.0);
        modifiers.add(DefinedStatModifiers.MaximumDamage,7.0);
        modifiers.add(DefinedStatModifiers.StunChance,1.0);
        modifiers.add(DefinedStatModifiers.CritChance,-1.0);
        ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit,0));
        ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();
        AttackResult results = combatService._performAttackNoAttacker(entity, null, null, modifiers, statusEffects, specialModifiers);
        if(results.realDamage > 0) {
            DamageType essence = DamageTypeBank.instance.get("essence");
            // The splash is marked as a crit only when the attack result reports its crit as
            // Applied.
            Entity hitSplash = entityCreationService.hitSplash(entity, results.realDamage, new HitSplashType(essence.hitSplashColor), results.critResult == AttemptedDebuffResult.Applied);
            entityPlacerService.placeSimpleEntity(hitSplash, true);
        }

        if(entity.isDead() && (entity.isCreature() || entity.isPlayer())){
            NotificationService notificationService = service.notificationService;
            notificationService.logDeathByStatusEffect(entity, DeathByStatusEffectDamageType.EssenceConduit);
            entityPlacerService.killEntity(entity,null,LocalizableText.T("essence magic"));
        }

        // For the player this runs whenever the attack was attempted, even with zero damage,
        // clearing endPathUseEntity and playing the thunder sound.
        if(entity.isPlayer()) {
            service.playerMovementService.endPathUseEntity = null;
            service.soundService.playSound("thunder");
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Essence Damage");
    }
}
