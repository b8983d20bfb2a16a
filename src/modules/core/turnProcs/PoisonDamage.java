/*
 * Deals poison damage at the start of each turn to any player or monster whose total PoisonDamage
 * stat is above zero. The stat is rounded into a potency tier, and the tier picks a percent of
 * total life and a flat minimum. The larger of the two is rounded and passed to
 * combatService.dealDamage as poison damage.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.combat.HitSplashType;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.engine.component.Entity;

import dalrovel.Utils;

public class PoisonDamage extends EntityProcStartTurn {
    private final GameContextService service;

    public PoisonDamage(GameContextService service) {
        super("EntityPoisonDamage", EntityProcType.PlayerAndMonsters, 9);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        var combatService = this.service.combatService;

        var stats = entity.statsComponent;
        if (stats == null) return;

        double poisonDamage = stats.getTotal(DefinedStatModifiers.PoisonDamage);
        if (poisonDamage <= 0) return;

        // Tiers: potency 1 or below uses 0.5% with a floor of 0.4, potency 2 uses 1.5% and 1.5,
        // potency 3 uses 4% and 3, and potency 4 or above uses 10% and 8.
        int poisonPotency = Utils.weightedRound(poisonDamage);

        double percent = 0.005;
        double flatValue = 0.4;
        if (poisonPotency > 3) {
            percent = 0.10;
            flatValue = 8;
        }
        else if (poisonPotency > 2) {
            percent = 0.04;
            flatValue = 3;
        }
        else if (poisonPotency > 1) {
            percent = 0.015;
            flatValue = 1.5;
        }

        double damage = percent * entity.lifeComponent.getTotalLife();
        // The flat value acts as a floor. With potency 3 and 200 total life, 0.04 * 200 = 8 beats
        // 3, so 8 goes to weightedRound; with 50 life, 2 loses to 3.
        damage = Math.max(damage, flatValue);
        int damageInt = Utils.weightedRound(damage);

        combatService.dealDamage(entity, damageInt, HitSplashType.Poison, false, DeathByStatusEffectDamageType.Poison);
    }
}
