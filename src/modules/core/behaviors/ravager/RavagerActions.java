/*
 * Supplies three reusable rule actions: a wander step that picks its goal from nearby map spots,
 * and a pair that writes absolute base move speed values into the entity's stats. The speed
 * actions overwrite rather than add, so repeating either one leaves the same value, and the
 * ravager behavior runs them as entry actions when switching states.
 */
package modules.core.behaviors.ravager;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;

import dalrovel.map.MapPosition;

import modules.core.behaviors.Actions;

/**
 * Actions used by the ravager behavior: wandering and toggling its move speed bonus
 */
public class RavagerActions {
    public static SimpleAction RavagerWander = new SimpleAction() {
        private static final long serialVersionUID = 8214226931291758479L;

        @Override
        public ActionResult execute(Entity entity, GameContextService service) {
			// The selector first asks the map for a spot with bounds 5 and 10, and retries with 1
			// and 4 only when that returns null; it can still yield null if both calls fail.
			Actions.SelectWanderGoal goalSelector = (fromPosition, forEntity, map) -> {
				

				MapPosition selected = map.selectRandomNearbySpot(fromPosition, 5, 10);

				if (selected == null) {
					selected = map.selectRandomNearbySpot(fromPosition, 1, 4);
				}

				return selected;
			};
			
			// The selector and the value 40 are handed to the shared wander routine, which
			// produces the ActionResult.
			return Actions.PerformWander(entity, service, goalSelector, 40);
        }
    };
    
    public static SimpleAction RemoveSpeedBonus = new SimpleAction() {
		private static final long serialVersionUID = -4544952439515158680L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			StatsComponent comp = entity.statsComponent;
			// Entities without a stats component are left untouched and reported as NotPerformed.
			if (comp == null) {
				return ActionResult.NotPerformed;
			}
			
			// 115.0 is the sleuth speed and 138.0 the chase speed in AddSpeedBonus, so "removing"
			// the bonus means restoring this fixed base.
			comp.setBase(DefinedStatModifiers.MoveSpeed, 115.0);
			return ActionResult.Performed;
		}
    };
    
    public static SimpleAction AddSpeedBonus = new SimpleAction() {
		private static final long serialVersionUID = 9063644034161621960L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			StatsComponent comp = entity.statsComponent;
			if (comp == null) {
				return ActionResult.NotPerformed;
			}
			
			comp.setBase(DefinedStatModifiers.MoveSpeed, 138.0);
			
			return ActionResult.Performed;
		}
    };
}
