/*
 * Registered as "CalcEnemiesNearby". The count comes from PlayerVisionService.nearbyEnemies and is
 * written as a decimal string. Every path returns true.
 */
package modules.core.immediateEffects.calc;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.StringUtils;

// Counts enemies near the player and stores the count as a dynamic param, or as a global flag when output is "global".
public class CalcEnemiesNearby implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("CalcEnemiesNearby", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        PlayerVisionService playerVisionService = gc.playerVisionService;
        String flag = params.getStr("flag", null);
        // Without a flag name there is nowhere to write, so nothing is counted.
        if (flag == null) {
            return true;
        }

        // The search distance defaults to 1.
        int distance = params.getInt("distance", 1);
        int nearby = playerVisionService.nearbyEnemies(distance);
        String output = params.getStr("output", null);
        // Any output other than "global", including a missing one, selects the dynamic param. For
        // example, flag "foes", distance 3 and 2 enemies store foes="2".
        if (StringUtils.isEqual(output, "global")) {
            gc.setFlag(flag, "" + nearby);
            return true;
        }
        Params.saveDynamicParam(flag, "" + nearby);
        return true;
    }

    @Override
    public String getDescription(GameContextService gc, Params params) {
        return null;
    }
}
