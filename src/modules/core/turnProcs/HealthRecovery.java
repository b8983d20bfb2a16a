/*
 * Applies per-turn health changes at the start of a turn, in three steps. First, a flat
 * OnTurnHealthGain total heals when positive and damages when negative. Next, an OnTurnHealthDrain
 * fraction of current life is taken as damage. Last, any shield is reduced. Both kinds of damage
 * are attributed to the localized "lifedrain" text, and hit splashes are placed only when the
 * entity isNearby. Entities without a life component are skipped.
 */
package modules.core.turnProcs;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.combat.HitSplashType;
import dot.combat.ModifyHealthService;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;
import dot.events.PlayerShieldChangedEvent;
import dot.services.placement.EntityPlacerService;

import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class HealthRecovery extends EntityProcStartTurn {

    private final GameContextService service;

    public HealthRecovery(GameContextService service) {
        super("HealthRecovery", EntityProcType.PlayerAndMonsters, 8);
        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        ModifyHealthService modifyHealthService = service.modifyHealthService;
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        if (entity.lifeComponent == null) {
            return;
        }

        // Only lifeComponent is null-checked; statsComponent is assumed to be present alongside
        // it.
        double lifeGain = entity.statsComponent.getTotal(DefinedStatModifiers.OnTurnHealthGain);

        if (lifeGain > 0) {
            modifyHealthService.heal(entity, lifeGain);
        } else if (lifeGain < 0) {
            // The total is negated so a positive amount is dealt; for example, a total of -2.5
            // deals 2.5.
            modifyHealthService.dealDamage(entity, -lifeGain, LocalizableText.T("lifedrain"));
            if (entity.isNearby()) {
                // The splash shows the truncated amount, so -2.5 shows 2, and a drain below 1 in
                // size shows no splash but still damages.
                if (Math.abs(lifeGain) >= 1) {
                    int amount = (int) Math.abs(lifeGain);
                    Entity hitSplash = entityCreationService.hitSplash(entity, amount, HitSplashType.Regular, false);
                    entityPlacerService.placeSimpleEntity(hitSplash, true);
                }
            }
        }

        double lifeDrainPercent = entity.statsComponent.getTotal(DefinedStatModifiers.OnTurnHealthDrain);
        if (lifeDrainPercent > 0) {
            int currentLife = entity.lifeComponent.getLife();
            // The drain scales with current life rather than a fixed amount, so it shrinks as life
            // falls: 0.05 of 40 life is 2.
            double lifeDrained = lifeDrainPercent * currentLife;

            // A positive drain below one is raised to 1; for example, 0.05 of 10 life is 0.5 and
            // is dealt as 1.
            if (lifeDrained > 0 && lifeDrained < 1) {
                lifeDrained = 1;
            }

            if (lifeDrained > 0) {
                modifyHealthService.dealDamage(entity, lifeDrained, LocalizableText.T("lifedrain"));
                if (entity.isNearby()) {
                    // The splash value is truncated, so a drain of 2.8 shows 2 while 2.8 is dealt.
                    int displayAmount = (int) lifeDrained;
                    Entity hitSplash = entityCreationService.hitSplash(entity, displayAmount, HitSplashType.Dread, false);
                    entityPlacerService.placeSimpleEntity(hitSplash, true);
                }
            }
        }

        // While the shield is above zero, it is reduced once per turn and PlayerShieldChangedEvent
        // is fired; this branch runs for monsters too.
        if (entity.lifeComponent.getShield() > 0) {
            entity.lifeComponent.reduceShield();
            EventBus.fire(new PlayerShieldChangedEvent());
        }
    }

}
