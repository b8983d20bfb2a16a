/*
 * Raises the temple alarm through TempleUtil.templeAlarm when Utils.roll succeeds for the
 * configured chance, and returns true either way.
 */
package modules.factions.machinists.immedateeffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.Utils;

import modules.factions.machinists.TempleUtil;

public class RaiseAlarm implements ImmediateEffectFactory {


    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("raise_alarm",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        // Without a "chance" param the value is 1, which is passed straight to Utils.roll.
        double chance = params.getDouble("chance",1);

        // raise the alarm if the roll is good
        if(Utils.roll(chance)){
            TempleUtil.templeAlarm(service);
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
