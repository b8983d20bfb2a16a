/*
 * Starts an ITimerCommand by placing a new entity whose TimerComponent drives it, and returns a
 * TimerChainItemResult over the same command so the chain can watch it.
 */
package dot.chaining.chainitems;

import dot.GameContextService;
import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.TimerChainItemResult;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;
import dot.services.placement.EntityPlacerService;

public class TimerChainItem extends ActionChainItem
{
	private final ITimerCommand command;
	private final String name;
	private final GameContextService service;

	public TimerChainItem(GameContextService service, String name, ITimerCommand command)
	{
		this.command = command;
		this.service = service;
		this.name = name;
	}

	@Override public String getName()
	{
		return name;
	}

	@Override public ChainItemResult execute()
	{
		// Each execute places a new entity around the same command instance, so a second execute
		// shares that command's state.
		var entity = new Entity();
		entity.timerComponent = new TimerComponent( this.command, true );
		EntityPlacerService entityPlacerService = this.service.entityPlacerService;
		entityPlacerService.placeSimpleEntity( entity );
		return new TimerChainItemResult( this.command );
	}
}
