package dot.chaining.chainitems;

import dot.chaining.results.ChainItemResult;

/**
 * One step of a Chain; toString returns the name so logs show readable steps.
 */
public abstract class ChainItem
{
	@Override
	public String toString()
	{
		return getName();
	}

	public abstract String getName( );

	public abstract ChainItemResult execute( ); // commands that run actions like building UI
}
