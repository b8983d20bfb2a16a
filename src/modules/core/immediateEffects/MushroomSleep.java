/*
 * Puts the triggering entity to sleep through StatusEffectsService.applySleep. Like the other
 * mushroom effects, it then removes the entity if it is dead and gives a player an overhead fail
 * message and a cleared path. It returns false only for an entity that is already dead on entry.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public class MushroomSleep implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("mushroom_sleep", this);
    }

    public boolean execute(GameContextService gameContext, Entity attacker, Params params) {
        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;
        EntityPlacerService entityPlacerService = gameContext.entityPlacerService;

        if (attacker.isDead()) {
            return false;
        }

        // A new SleepActiveStatusEffect named "Sleeping" is built for each call, so no effect
        // instance is shared between sleepers.
        statusEffectsService.applySleep(attacker, new SleepActiveStatusEffect(JavaScanner.M("Sleeping"), 0));

        if (attacker.isDead() && attacker.isCreature()) {
            entityPlacerService.killEntity(attacker, null, LocalizableText.T("a mushroom"));
        }

        if (attacker.isPlayer()) {
            gameContext.overheadTextService.createOverheadText(GameContextService.L("Critical Fail - Sleep"));

            gameContext.playerMovementService.clearPathWithCameraReset();
        }

        return true;
    }

    /**
     * Returns the fixed "Sleep" text whatever the context or params.
     */
    public String getDescription(GameContextService gameContext, Params params) {
        return JavaScanner.M("Sleep");
    }
}
