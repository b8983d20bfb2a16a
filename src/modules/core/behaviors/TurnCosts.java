/*
 * Shared TurnCost instances that rules pass to thenEndTurn: a fixed 100, the owner's movement
 * time, its map behavior action time and its attack time. Each is an anonymous serializable class
 * with its own serial version id.
 */
package modules.core.behaviors;

import dot.GameContextService;
import dot.behavior.rules.TurnCost;
import dot.engine.component.Entity;

public class TurnCosts
{
    public static TurnCost DefaultCost = new TurnCost() {
        private static final long serialVersionUID = -8236859763988008329L;

        @Override
        public int get(Entity owner, GameContextService gameContext) {
            return 100;
        }
    };

    public static TurnCost MoveCost = new TurnCost() {
        private static final long serialVersionUID = -8477268428580354775L;

        @Override
        public int get(Entity owner, GameContextService gameContext) {
            return owner.getMovementTime();
        }
    };

    public static TurnCost MapBehaviorSpeed = new TurnCost() {
        private static final long serialVersionUID = 6000734492703329320L;

        @Override
        public int get(Entity owner, GameContextService gameContext) {
            // This reads the map behavior component with no null check, unlike
            // Behaviour.getActionCost, so the owner must have one.
            return owner.mapBehaviorComponent.getActionTime();
        }
    };

    public static TurnCost AttackCost = new TurnCost() {
        private static final long serialVersionUID = 8080551719111429416L;

        @Override
        public int get(Entity owner, GameContextService gameContext) {
            return owner.getAttackTime();
        }
    };
}
