/*
 * Undoes the "nyris_mutation" status on a target. It removes the status, lowers the IsMutated
 * stat, rebuilds the target's renderers and alignment from its monster data, and posts a combat
 * message. checkRequirements asks StatusEffectBank to check the same key, so the two literals must
 * stay identical.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.interaction.triggers.TriggerUtil;
import dot.services.IHasRequirements;

import dalrovel.Params;

public class CureNyrisMutation implements ImmediateEffectFactory, IHasRequirements {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect(
                "CureNyrisMutation",
                this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        var statusEffectsService = service.statusEffectsService;
        var notificationService = service.notificationService;
        var entityCreationService = service.entityCreationService;

        // No target, or a target without the mutation, returns true without changing anything.
        var target = TriggerUtil.getTarget(service, entity, params);
        if (target == null) {
            return true;
        }

        var key = "nyris_mutation";
        ActiveStatusEffect wound = statusEffectsService.getFirstByKey(target, key);
        if (wound == null) {
            return true;
        }

        // Only the first matching status is removed, so any further instances stay while the stat
        // drops once.
        statusEffectsService.remove(target, wound);

        StatSet isMutated = target.statsComponent.get(DefinedStatModifiers.IsMutated);
        // Takes 10 off the effects bonus. This assumes the target has a stats component that
        // returns an IsMutated entry.
        isMutated.effectsBonus -= 10;

        // Existing renders are cleared before the monster renderer is added again, so the look is
        // rebuilt from scratch.
        target.clearRenders();
        entityCreationService.addMonsterRenderer(target);

        CreatureComponent monsterComponent = target.monsterComponent;
        if (monsterComponent != null) {
            // Alignment is rebuilt only for targets with a monster component. Others keep their
            // current alignment.
            target.alignmentComponent = entityCreationService.createMonsterAlignment(monsterComponent.monster);
        }

        String text = GameContextService.L("%1$s's mutation is cured.",
                GameContextService.LocalizationDescription.__description__(
                "%1$s is the name of the creature cured of the mutation, e.g. \"Torvin\" or \"Friendly\n"
                        + "Hedgehog\".\n\n"
                        + "E.g. \"Torvin's mutation is cured.\".\n"),
                new Object[]{target.getNameText()});
        notificationService.addMessage(text, NotificationType.Combat);
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }

    @Override
    public void checkRequirements() {
        var key = "nyris_mutation";
        StatusEffectBank.instance.checkRequirement(key);
    }

}
