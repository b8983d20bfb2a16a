/*
 * Returns the global data service's answer for the "key" param, passing true as the second hasData
 * argument. Without a key param it fails without querying the service.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;
import dot.services.data.GlobalDataService;

import dalrovel.Params;

public class HasGlobalData extends Condition {

    @Override
    public String getKey() {
        return "HasGlobalData";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        GlobalDataService globalDataService = service.globalDataService;
        String key = params.getStr("key",null);
        if(key == null){
            return false;
        }

        return globalDataService.hasData(key,true);
    }
}
