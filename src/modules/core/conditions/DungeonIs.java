/*
 * Passes when the current zone's dungeonKey equals the "key" param, compared with
 * StringUtils.isEqual. A missing key param is read as an empty string.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.StringUtils;

public class DungeonIs extends Condition {

    @Override
    public String getKey() {
        return "DungeonIs";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        MapZone activeMap = service.currentZone;
        String key = params.getStr("key", "");
        return StringUtils.isEqual((activeMap).dungeonKey, key);
    }

}
