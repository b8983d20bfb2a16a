/*
 * Passes when a quest whose key equals the "key" parameter is among the quest service's active
 * quests. A missing key fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;
import dot.quests.QuestService;

import dalrovel.Params;
import dalrovel.StringUtils;

public class QuestActive extends Condition {

    @Override
    public String getKey() {
        return "QuestActive";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        QuestService questService = service.questService;

        String key = params.getStr("key", null);

        if (key == null) {
            return false;
        }

        // Only the active list is searched, and any one matching entry is enough.
        return questService.questsActive.stream()
            .anyMatch(x -> StringUtils.isEqual(x.key, key));
    }

}
