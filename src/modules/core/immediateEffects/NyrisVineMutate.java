/*
 * Gives a creature that triggers this effect a chance to be mutated by nyris vines. On success the
 * creature gains the nyris_mutation status, and nyris_overgrowth if it is missing. It also gets a
 * mutated sprite, is switched to a neutral alignment of 13, and a NyrisVineMutatedCreatureEvent is
 * fired. A chain of guards runs first and decides the return value: dead entities, features, and
 * entities lacking alignment or stats return false. Immune or resisting creatures return true
 * unchanged. checkRequirements makes both status keys known to the StatusEffectBank check.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.monsters.Monster;
import dot.data.statuseffects.StatusEffectBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;

import modules.core.events.NyrisVineMutatedCreatureEvent;
import modules.core.interaction.MonsterDropsItems;

public class NyrisVineMutate implements ImmediateEffectFactory, IHasRequirements {

    public ImmediateEffect create() {
        return new ImmediateEffect("nyris_vine_mutate", this);
    }

    public boolean execute(GameContextService serviceLocator, Entity sourceEntity, Params params) {
        StatusEffectsService statusEffectsService = serviceLocator.statusEffectsService;

        // The first four guards return false for entities the effect cannot act on at all. The
        // guards after the stats check return true, because those targets are valid but escape
        // mutation.
        if (sourceEntity.isDead()){
            return false;
        }

        if (sourceEntity.isFeature()){
            return false;
        }

        AlignmentComponent alignmentComponent = sourceEntity.alignmentComponent;
        if (alignmentComponent == null){
            return false;
        }

        StatsComponent statsComponent = sourceEntity.statsComponent;
        if (statsComponent == null){
            return false;
        }

        // Any positive IgnoreTraps total makes the creature immune.
        if (statsComponent.getTotal(DefinedStatModifiers.IgnoreTraps) > 0){
            return true;
        }

        if (alignmentComponent.untargetable){
            return true;
        }

        // Alignment 13 serves two roles: it marks a creature as already converted, and it is the
        // alignment assigned on mutation further down.
        byte nyseriumAlignment = 13;
        if (alignmentComponent.alignment == nyseriumAlignment){
            return true;
        }

        if (sourceEntity.isPlayer()){
            return true;
        }

        CreatureComponent monsterComponent = sourceEntity.monsterComponent;
        if (monsterComponent == null){
            return true;
        }

        Monster monster = monsterComponent.monster;
        if (monster == null){
            return true;
        }

        int level = monster.getLevelNullIsZero();

        // Level 25 and above is fully immune, so the chance calculation below only ever sees
        // levels up to 24.
        if (level >= 25) {
            return true;
        }

        // If the creature has any MentalWarding, a successful Utils.roll on that total blocks the
        // mutation before the base chance is rolled.
        double mentalWarding = sourceEntity.statsComponent.getTotal(DefinedStatModifiers.MentalWarding);
        if (mentalWarding > 0){
            if (Utils.roll(mentalWarding)) {
                return true;
            }
        }

        // The base chance is 8%, and each level above 10 removes 0.3 points, with a floor of 2%.
        // For example, level 20 gives 0.08 - 0.03 = 0.05, and level 24, the highest level that
        // reaches this point, gives 0.038.
        double chanceToMutate = 0.08;
        if (level > 10){
            chanceToMutate -= 0.003 * (level - 10);
            chanceToMutate  = Math.max(chanceToMutate, 0.02);
        }

        if (!Utils.roll(chanceToMutate)) {
            return true;
        }

        String key = "nyris_mutation";
        // The existing-mutation check runs only after a successful roll. A creature that already
        // carries nyris_mutation is left as it is and still counts as success.
        boolean hasStatusEffect = statusEffectsService.hasStatusEffect(sourceEntity, key);

        if (hasStatusEffect) {
            return true;
        }

        // A creature summoned by the player first goes through the monster death handling and
        // stops following the player, before it turns hostile to the player's side.
        if (sourceEntity.isPlayerSummoned()) {
            MonsterDropsItems.handleDeathEffects(serviceLocator, sourceEntity);
            sourceEntity.mapBehaviorComponent.followPlayer = false;
        }

        final String statusEffectMutationKey = "nyris_mutation";
        statusEffectsService.applyEffectsFromDefinition(sourceEntity, null, statusEffectMutationKey);

        // Overgrowth is applied only when absent, so an existing overgrowth status is not stacked
        // or refreshed.
        boolean hasOvergrowth = statusEffectsService.hasStatusEffect(sourceEntity, "nyris_overgrowth");
        if (!hasOvergrowth) {
            statusEffectsService.applyEffectsFromDefinition(sourceEntity, null, "nyris_overgrowth");
        }

        GraphicsUtility.mutateSprite(sourceEntity);

        // A fresh AlignmentComponent replaces the old one, so flags set on the previous component
        // do not carry over. Only isNeutral is set explicitly.
        sourceEntity.alignmentComponent = new AlignmentComponent(nyseriumAlignment);
        sourceEntity.alignmentComponent.isNeutral = true;

        EventBus.fire(new NyrisVineMutatedCreatureEvent(sourceEntity));

        return true;
    }

    public String getDescription(GameContextService serviceLocator, Params params) {
        return JavaScanner.M("Mutate");
    }

    @Override
    public void checkRequirements() {
        final String statusEffectMutationKey = "nyris_mutation";
        // Both status definitions used by execute are validated here, so a missing definition is
        // reported by the bank check.
        StatusEffectBank.instance.checkRequirement(statusEffectMutationKey);
        StatusEffectBank.instance.checkRequirement("nyris_overgrowth");
    }
}
