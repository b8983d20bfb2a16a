/*
 * Configures a timer entity for TimerSystem: a single ITimerCommand or a queue of them, an
 * optional action run after the last one, whether to delete the entity then, and whether to ignore
 * game speed. Each constructor leaves the unused command slot null, and all three start
 * preventSpeedUp as false.
 */
package dot.engine.component;

import dot.engine.ITimerCommand;

import dalrovel.ICommand;

import java.util.ArrayList;

public class TimerComponent {
	public TimerComponent(ITimerCommand command, boolean deleteOnCompletion) {
		this.command = command;
		this.deleteOnCompletion = deleteOnCompletion;
		completionAction = null;
		commands = null;
		preventSpeedUp = false;
	}

	public TimerComponent(ITimerCommand command, ICommand completionAction, boolean deleteOnCompletion) {
		this.command = command;
		commands = null;
		this.completionAction = completionAction;
		this.deleteOnCompletion = deleteOnCompletion;
		preventSpeedUp = false;
	}

	public TimerComponent(ArrayList<ITimerCommand> commands, ICommand completionAction, boolean deleteOnCompletion) {
		this.commands = commands;
		command = null;
		this.completionAction = completionAction;
		this.deleteOnCompletion = deleteOnCompletion;
		preventSpeedUp = false;
	}

	/**
	 * Queue that TimerSystem drains from the front. The constructor stores the caller's list
	 * itself, so that list is emptied as the commands run.
	 */
	public ArrayList<ITimerCommand> commands;

	public ITimerCommand command;

	public final ICommand completionAction;


	public final boolean deleteOnCompletion;
	
	/**
	 * When true, TimerSystem passes the unscaled frame delta instead of one multiplied by game
	 * speed.
	 */
	public boolean preventSpeedUp;

}
