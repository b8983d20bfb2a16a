/*
 * Deals bleed damage at the start of each turn for players and monsters. It reads the entity's
 * BleedDamage stat total and rounds it with Utils.weightedRound. The combat service then receives
 * that integer along with a bleed hit splash and a bleed death cause. Outside the overworld it
 * also adds floor blood.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.combat.CombatService;
import dot.combat.FloorBloodService;
import dot.combat.HitSplashType;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.playerstate.EndTurnReason;

import dalrovel.Utils;

public class BleedDamage extends EntityProcStartTurn {

    private final GameContextService service;

    public BleedDamage(GameContextService service) {
        super("BleedDamage", EntityProcType.PlayerAndMonsters, 10);
        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        FloorBloodService floorBloodService = service.floorBloodService;
        CombatService combatService = service.combatService;

        StatsComponent stats = entity.statsComponent;

        if (stats == null) {
            return;
        }

        double bleedDamage = stats.getTotal(DefinedStatModifiers.BleedDamage);
        if (bleedDamage <= 0) {
            return;
        }

        // A player whose last turn ended by resting takes no bleed at all while
        // BleedWaitPrevention totals above zero. Monsters never get this exemption.
        if (entity.isPlayer() && service.playerStateService.lastEndTurnReason == EndTurnReason.Rest) {
            double bleedWaitPrevention = entity.statsComponent.getTotal("BleedWaitPrevention");
            if (bleedWaitPrevention > 0) {
                return;
            }
        }

        int damageInt = Utils.weightedRound(bleedDamage);

        // Rounding comes after the positive-total check, so a small fractional total can still
        // round to zero or less and deal nothing.
        if (damageInt <= 0) {
            return;
        }

        combatService.dealDamage(entity, damageInt, HitSplashType.Bleed, false, DeathByStatusEffectDamageType.Bleed);
        if (!service.isOverworld) {
            // The damage above is always dealt. Only for an exact total of 1 is the blood skipped
            // whenever Utils.randBoolean returns true.
            if (bleedDamage == 1 && Utils.randBoolean()) {
                return;
            }
            floorBloodService.addBlood(entity);
        }
    }

}
