/*
 * Fetches the Wake of Storms quest context from the global data store under QUEST_KEY, using the
 * static service locator rather than a passed-in service.
 */
package modules.quests.fixed.wakeofstorms;

import dot.GameContextService;
import dot.services.data.GlobalDataService;

public class WakeOfStormsQuestActions {

    public static WakeOfStormsQuestContext getQuestContext() {
        GameContextService service = GameContextService.serviceLocator;
        GlobalDataService globalDataService = service.globalDataService;
        return globalDataService.getData(WakeOfStormsQuestContext.QUEST_KEY, WakeOfStormsQuestContext.class);
    }
}
