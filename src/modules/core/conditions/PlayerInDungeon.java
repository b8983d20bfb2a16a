/*
 * Passes when the current map zone's dungeon key equals the "dungeonKey" parameter. With no
 * current zone, it fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.StringUtils;

public class PlayerInDungeon extends Condition {

    @Override
    public String getKey() {
        return "PlayerInDungeon";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        MapZone currentZone = service.currentZone;

        if (currentZone == null) {
            return false;
        }

        String dungeonKey = params.getStr("dungeonKey", "");

        if (dungeonKey == null) {
            return false;
        }

        String currentDungeonKey = currentZone.dungeonKey;

        // The comparison ignores case, so "Crypt" and "crypt" count as the same dungeon.
        if (StringUtils.isEqualIgnoreCase(currentDungeonKey, dungeonKey)) {
            return true;
        }

        return false;
    }

}
