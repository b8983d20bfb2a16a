package dot.chaining;

import dot.GameContextService;
import dot.chaining.chainitems.ChainItem;
import dot.chaining.chainitems.CommandChainItem;
import dot.chaining.chainitems.WaitChainItem;
import dot.chaining.chainitems.WaitOnResultChainItem;
import dot.chaining.results.ChainItemResult;
import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;

import dalrovel.ICommand;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs its items in order as a timer command, pausing only on wait items whose result is
 * unfinished.
 */
public class Chain implements ITimerCommand
{
	private final String entityName;
	private final GameContextService service;
	public ArrayList<dot.chaining.chainitems.ChainItem> chainItems = new ArrayList<>();
	public ChainItemResult waitingOn;
	public int itemAt;
	public double timeSpentRunning;
	public HashMap<dot.chaining.chainitems.ChainItem, ChainItemResult> resultsMap = new HashMap<>();

	public Chain(GameContextService service, String name)
	{
		entityName = name;
		this.service = service;
		itemAt = 0;
		timeSpentRunning = 0;
	}

	@Override
	public boolean execute(double delta, Entity parent)
	{
		// Accumulates the tick delta scaled by 1000.
		timeSpentRunning += delta * 1000;

		// Only the first tick gets here with no wait pending; an empty chain finishes at once.
		if( waitingOn == null ) {
			if( chainItems.isEmpty() ) return true;
			executeCurrentItem();
		}

		// Items that set no wait run back to back in the same tick. waitingOn keeps its last
		// finished value, so the loop keeps advancing until a new unfinished wait appears or the
		// items run out.
		while( waitingOn == null || waitingOn.isFinished() ) {
			// increase at so we move to the next one...
			itemAt++;
			if( isFinished() ) return true;
			executeCurrentItem();
		}

		return false;
	}

	@Override
	public boolean isFinished()
	{
		if( itemAt >= chainItems.size() ) return true;
		return false;
	}

	/**
	 * Only WaitOnResultChainItem and WaitChainItem set waitingOn. Other results are stored but
	 * never block the chain unless a thenWaitOn follows them.
	 */
	private void executeCurrentItem()
	{
		// Each result is stored by item so a later wait can look it up; an item added twice keeps
		// only its latest result.
		var currentItem = chainItems.get( itemAt );
		var result = currentItem.execute();
		currentItem.getName();
		resultsMap.put( currentItem, result );
		// The result just stored for a wait item is the item itself, whose isFinished defers to
		// the watched item's result.
		if( currentItem instanceof WaitOnResultChainItem )
		{
			var waitItem = resultsMap.get( currentItem );
			if( waitItem == null )
				throw new RuntimeException( "Attempt to wait on chain item that has not yet executed" );

			waitingOn = waitItem;
		}
		else if( currentItem instanceof WaitChainItem )
		{
			waitingOn = result;
		}
	}

	public Chain thenExecute(dot.chaining.chainitems.ChainItem chainItem)
	{
		chainItems.add( chainItem );
		return this;
	}

	public Chain thenExecute( String name, ICommand command )
	{
		return thenExecute( new CommandChainItem( name, command ) );
	}

	/**
	 * Executes the chain item and builds a "wait on" right after it.
	 * The purpose of this is if you have stuff executing that sets "background" or "waiting until" or delayed-going-off conditions, you will still get the newly-set waits.
	 * If you "thenWaitOn" later, the originally recorded values could already be set to complete.
	 */
	public Chain thenExecuteAndWaitOn(dot.chaining.chainitems.ChainItem chainItem)
	{
		thenExecute( chainItem );
		thenWaitOn( chainItem );
		return this;
	}

	/**
	 * CAUTION: if executing an action that has "background" side effects, you may want to thenExecuteAndWaitOn instead. That will place a "wait" explicitly after your item -
	 * doing the execution and recording the wait after will allow any conditions to be caught post-execute of the given ChainItem.
	 * <p>
	 * (some things may execute with "set timers" in-place, which will be evaluated right away)
	 * <p>
	 * NOTE: this is a daisy-chain. CHAIN/moveToNext conditions, such as "wait for entity to finish rendering", are only able to check initial states.
	 * If you have 2 walkAndDraw chain entries, both of them may fire immediately, as they check for the previous entry to complete, then munge all of their code on vs one item.
	 * <p>
	 * This is different than "wait for a rendering to complete" if it is called after a previous render. If you render an item, then wait for the render, then render again, then wait for the new rendering, normal.
	 * You can chain them properly then.
	 * <p>
	 * you can get around this problem by doing something async prior to your wait items if you need a forced pause.. such as "render funky animation"
	 */
	public Chain thenWaitOn(dot.chaining.chainitems.ChainItem chainItem)
	{
		// The watched item must already be in the chain, so its result exists by the time the wait
		// runs.
		if( !chainItems.contains( chainItem ) )
			throw new RuntimeException(
					"Invalid chain creation. Attempt to add a wait for an item that has not yet been added to the chain." );

		var waitItem = new WaitOnResultChainItem( "Wait on " + chainItem.getName(), chainItem, this );
		chainItems.add( waitItem );
		return this;
	}

	/**
	 * The countdown starts when the chain reaches this item, not when it is added.
	 */
	public Chain thenWait(String name, int milliseconds)
	{
		var chainItem = new WaitChainItem( this.service, name, milliseconds );
		chainItems.add( chainItem );
		return this;
	}

	/**
	 * Null until the item has executed.
	 */
	public ChainItemResult getResult( dot.chaining.chainitems.ChainItem chainItem )
	{
		return resultsMap.get( chainItem );
	}

	/**
	 * Runs the chain by attaching it as a timer to a new entity.
	 */
	public void start()
	{
		Entity entity = new Entity();
		entity.timerComponent = new TimerComponent( this, true );
		EntityManager.instance.addEntity( entity );
	}
}
