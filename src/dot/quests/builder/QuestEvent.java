package dot.quests.builder;

import dot.GameContextService;
import dot.items.IConsumes;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A helpful class for creating event-based quests.
 * 
 * @param <T>
 *            - Event to subscribe to
 */
public class QuestEvent<T> implements ISubscribes, IConsumes<T>, Serializable {
	private static final long serialVersionUID = -6045041854942489985L;
	
	/**
	 * This condition must pass for the event to be subscribed to.
	 */
	public ArrayList<ICondition> subscribeConditions;
	
	/**
	 * This is the event type we are subscribing to.
	 */
	public Class<T> event;
	
	/**
	 * All of these conditions must pass before the commands get executed.
	 */
	public ArrayList<ICondition> conditions = new ArrayList<>();
	
	public ArrayList<IEventCondition<T>> eventConditions = new ArrayList<>();
	
	public ArrayList<ICommand> commands;
	
	public ArrayList<IEventCommand> eventCommands;
	
	/**
	 * Initializes a fluent quest event structure that looks like this:
	 * <br>
	 * eventType.subscribeIf(condition).andIf(condition).andIf(eventCondition).thenExecute(eventcommand) 
	 */
	public QuestEvent() {
		// The conditions lists are built at their declarations, so every list starts empty. An
		// empty list of conditions always passes.
		this.subscribeConditions = new ArrayList<>();
		this.commands = new ArrayList<>();
		this.eventCommands = new ArrayList<>();
	}
	
	/**
	 * This condition must pass for the event to be subscribed to.
	 * <br>
	 * If it fails when the subscribe takes place, then the event will not be subscribed.
	 */
	public QuestEvent<T> subscribeIf(ICondition condition) {
		this.subscribeConditions.add(condition);
		return this;
	}
	
	/**
	 * This is the entry point of the fluent chain; it is the only place the event type is set.
	 */
	public static <T> QuestEvent<T> when(Class<T> event) {
		QuestEvent<T> _this = new QuestEvent<>();
		_this.event = event;
		return _this;
	}
	
	/**
	 * This condition must pass for the event to execute commands.
	 * <br>
	 * This condition has extra context of the firing event to determine whether it should be executed.
	 */
	public QuestEvent<T> andIf(IEventCondition<T> condition) {
		this.eventConditions.add(condition);
		return this;
	}
	
	/**
	 * This condition must pass for the event to execute commands.
	 */
	public QuestEvent<T> andIf(ICondition condition) {
		this.conditions.add(condition);
		return this;
	}
	
	/**
	 * This command will execute whenever the event has passed all conditions.
	 */
	public QuestEvent<T> thenExecute(ICommand command) {
		this.commands.add(command);
		return this;
	}
	
	/**
	 * This command will execute whenever the event has passed all conditions.
	 * <br>
	 * This event command has extra context of the firing event to use it during execution.
	 */
	public QuestEvent<T> thenExecute(IEventCommand<T> command) {
		this.eventCommands.add(command);
		return this;
	}
	
	/**
	 * This is queued as a plain command, so it runs after plain commands added before it, and
	 * before any event commands.
	 */
	public QuestEvent<T> thenUnsubscribe() {
		this.commands.add(() -> {
			EventBus.unsubscribe(this.event, this);
		});
		return this;
	}
	
	@Override
	public void subscribe() {
		// If any subscribe condition fails, nothing is registered and nothing retries later;
		// subscribe must be called again.
		GameContextService service = GameContextService.serviceLocator;
		
		for (ICondition condition : this.subscribeConditions) {
			if (!condition.test(service)) {
				return;
			}
		}

		EventBus.subscribe(this.event, this);
	}
	
	public void unsubscribe() {
		EventBus.unsubscribe(this.event, this);
	}

	@Override
	public void consumeEvent(T event) {
		// The checks run in a fixed order: subscribe conditions, then event conditions, then plain
		// conditions. The first false returns before any command runs.
		GameContextService service = GameContextService.serviceLocator;
    	
		//subscribe conditions must still hold
    	for (ICondition condition : this.subscribeConditions) {
			if (!condition.test(service)) {
				return;
			}
		}
		
		//does not allow commands to execute
    	for (IEventCondition<T> eventConditions : this.eventConditions) {
    		if (!eventConditions.test(service, event)) {
    			return;
    		}
    	}
    	
    	for (ICondition condition : this.conditions) {
    		if (!condition.test(service)) {
    			return;
    		}
    	}
		
		// All plain commands run first, in the order they were added, and then the event commands.
		for (ICommand command : this.commands) {
			command.execute();
		}
    	
		for (IEventCommand command : this.eventCommands) {
			command.execute(service, event);
		}
    }

}
