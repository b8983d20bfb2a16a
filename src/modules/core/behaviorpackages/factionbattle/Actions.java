/*
 * Defines the rule action that resolves a faction battle entity and always reports it performed.
 */
package modules.core.behaviorpackages.factionbattle;

import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;

public class Actions {
    public static SimpleAction UpdateBattle = (e, s) -> {

        s.factionBattleService.execute(e);

        return ActionResult.Performed;
    };
}
