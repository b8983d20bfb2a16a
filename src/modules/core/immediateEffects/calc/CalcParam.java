/*
 * Scales the "amount" param by a player stat or a skill through RefreshStatsService and saves the
 * result as the dynamic param named by "key". The stat is checked first, and if it resolves, the
 * skill is never consulted. If neither name resolves, nothing is saved. Every path returns true.
 */
package modules.core.immediateEffects.calc;

import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class CalcParam implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("CalcParam", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        RefreshStatsService refreshStatsService = gc.refreshStatsService;
        String key = params.getStr("key", null);

        // The amount defaults to 0 when absent.
        double amount = params.getDouble("amount", 0);

        StatModifierType multiplierStat = null;
        String multiplierStatStr = params.getStr("multiplierStat", null);
        if (multiplierStatStr != null) {
            // An unknown stat name leaves multiplierStat null, so control falls through to the
            // skill path.
            multiplierStat = StatModifierTypes.instance.getSafe(multiplierStatStr);
        }

        if (multiplierStat != null) {
            // Stat scaling is computed against gc.player. The double is stored by string
            // concatenation, so a result of 10 is saved as "10.0".
            amount = refreshStatsService.calculateScalingStat(gc.player, amount, multiplierStat);
            Params.saveDynamicParam(key, "" + amount);
            return true;
        }

        SkillData multiplierSkill = null;
        String multiplierSkillStr = params.getStr("multiplierSkill", null);
        if (multiplierSkillStr != null) {
            // The skill is looked up only when no stat resolved.
            multiplierSkill = Skills.safeGet(multiplierSkillStr);
        }

        if (multiplierSkill != null) {
            // Unlike the stat path, skill scaling is not given an entity.
            amount = refreshStatsService.calculateScalingSkill(amount, multiplierSkill);
            Params.saveDynamicParam(key, "" + amount);
            return true;
        }
        // Reached when neither multiplier resolves; any earlier value under the key is left as it
        // was.
        return true;
    }



    @Override
    public String getDescription(GameContextService gc, Params params) {
        return null;
    }
}
