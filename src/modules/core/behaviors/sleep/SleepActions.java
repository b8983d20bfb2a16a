/*
 * Holds the action that wakes a sleeping creature. It reads the wake image and the optional wake
 * sound from BehaviorData, then halts the creature's pathing and switches its rendering to the
 * wake sprite.
 */
package modules.core.behaviors.sleep;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

public class SleepActions {
    public static SimpleAction WakeUp = new SimpleAction() {
        private static final long serialVersionUID = 6399822607022725553L;

        @Override
        public ActionResult execute(Entity entity, GameContextService services) {
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            BehaviorData data = mapBehaviorComponent.behaviorData;

            String spriteKey = data.getStr("WakeImage");
            // "WakeImage" is written by SleepCreatureBehaviorFactory, and the key is
            // case-sensitive. With no image, the action returns early: no sound plays and pathing
            // is not halted, though the action still reports Performed.
            if (spriteKey == null) {
                Logger.information("Failed to find sleep image for woken entity");
                return ActionResult.Performed;
            }

            // Check if we have a wake sound, and if so play it
            String wakeSound = data.getStr("wakeSound");
            if (wakeSound != null)
                services.soundService.playSound(wakeSound);

            // Pathing is halted before the render mode is switched. Both steps happen only once a
            // wake image exists.
            entity.monsterComponent.haltPathing = true;
            services.entityCreationService.setCreatureRenderMode(entity, spriteKey);

            return ActionResult.Performed;
        }
    };
}
