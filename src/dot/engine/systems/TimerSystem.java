/*
 * Runs the timer commands of every entity that EntityManager reports as a timer entity, each
 * update. A component holds one current command and optionally a queue. When the current command
 * completes, the next one is taken from the front of the queue. When none remain, the completion
 * action runs, the entity is optionally deleted, and the component is cleared. Delta is scaled by
 * game speed unless the component prevents speed-up.
 */
package dot.engine.systems;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.EntityManager;
import dot.engine.GameSystem;
import dot.engine.component.Entity;

import java.util.ArrayList;

public class TimerSystem extends GameSystem {

	public TimerSystem(GameContextService gameContextService) {
		super("TimerSystem");
		this.gameContextService = gameContextService;
	}

	private GameContextService gameContextService;

	@Override
	public void update(double delta) {
		double normalDelta = delta;
		double fastDelta = delta * GameSettings.gameSpeed;

		ArrayList<Entity> entities = EntityManager.instance.getTimerEntities();

		for (Entity e : entities) {
			var tc = e.timerComponent;
			if (tc == null) {
				continue;
			}
			double d = fastDelta;
			if (tc.preventSpeedUp) {
				d = normalDelta;
			}

			// If a command completed and the next was dequeued, the new command runs once with
			// zero delta so it starts in the same frame. At most one such rerun happens per entity
			// per frame.
			var reRun = updateEntity(e, d);
			if (reRun) {
				updateEntity(e, 0);
			}
		}
	}

	private boolean updateEntity(Entity e, double delta) {
		var tc = e.timerComponent;

		// With no current command, one is pulled from the queue. With no queue, or an empty one,
		// the timer finishes at once.
		if (tc.command == null) {
			if (tc.commands == null) {
				finish(e);
				return false;
			}
			if (tc.commands.isEmpty()) {
				finish(e);
				return false;
			}
			tc.command = tc.commands.get(0);
			tc.commands.remove(tc.command);
		}

		var completed = tc.command.execute(delta, e);

		if (completed) {

			if (tc.commands != null && tc.commands.size() > 0) {
				tc.command = tc.commands.get(0);
				tc.commands.remove(tc.command);
				return true;
			}

			finish(e);
		}

		return false;
	}

	private void finish(Entity e) {
		var entityPlacerService = gameContextService.entityPlacerService;

		var tc = e.timerComponent;
		var completedAction = tc.completionAction;
		if (completedAction != null) {
			completedAction.execute();
		}
		if (tc.deleteOnCompletion) {
			// Without an entity placer service, the entity is removed through EntityManager
			// directly. With one, removal is skipped if the entity is already removed.
			if (entityPlacerService == null) {
				EntityManager.instance.removeEntity(e);
			} else {
				if (!e.isRemoved) {
					entityPlacerService.removeEntity(e);
				}
			}
		}
		// Cleared last so that the completion action and deletion above still see the component.
		e.timerComponent = null;
	}

}
