/*
 * Runs timers by wrapping each in a new entity and adding it to the shared EntityManager
 * singleton. The entity is returned so the caller can keep or drop it. The three overloads differ
 * only in how the TimerComponent is built: passed in whole, built from a timer command, or built
 * from a countdown plus a command.
 */
package dot.interaction;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;

import dalrovel.CountdownTimer;
import dalrovel.ICommand;

public class TimerService {
	private final GameContextService service;

	public TimerService(GameContextService service) {
		this.service = service;
	}

	public Entity executeTimer(TimerComponent timer) {
		Entity entity = new Entity();
		entity.timerComponent = timer;
		
		EntityManager.instance.addEntity(entity);
		
		return entity;
	}
	
	// Thrown-away timer entity
	public Entity executeTimer(ITimerCommand action) {
		Entity entity = new Entity();
		entity.timerComponent = new TimerComponent(action, true);
		
		EntityManager.instance.addEntity(entity);
		
		return entity;
	}
	
	public Entity executeAfter(double duration, ICommand action) {
		Entity entity = new Entity();
		// Builds a CountdownTimer from the given duration and pairs it with the action.
		entity.timerComponent = new TimerComponent(new CountdownTimer(duration), action, true);
		// Unlike the other two overloads, this one also sets preventSpeedUp on the component
		// before the entity is registered.
		entity.timerComponent.preventSpeedUp = true;
		
		EntityManager.instance.addEntity(entity);
		
		return entity;
	}
}
