/*
 * Holds the storm-update action shared with FireStormBehavior, plus a SimpleAction wrapper that
 * delegates to it.
 */
package modules.core.behaviors.firestorm;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;

import modules.core.behaviors.actions.UpdateStormAction;

public class FireStormActions {
    /**
     * Reads UpdateStorm when execute runs rather than when it is built. Being declared before that
     * field does no harm, and it always uses whatever action the field holds at that moment.
     */
    public static SimpleAction updateStormCompatibility = new SimpleAction() {
        private static final long serialVersionUID = 1L;

        @Override
        public ActionResult execute(Entity actor, GameContextService gameContext) {
            return UpdateStorm.execute(actor, gameContext);
        }
    };

    public static UpdateStormAction UpdateStorm = new UpdateStormAction("fire_tornado", "fire_spell_02");
}
