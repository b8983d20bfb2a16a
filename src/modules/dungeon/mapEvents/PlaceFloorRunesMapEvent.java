/*
 * Reads a trap type and an amount range from params into a new instance; _execute has an empty
 * body, so running this event leaves the context unchanged.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.StringUtils;

public class PlaceFloorRunesMapEvent extends MapgenEvent
{
	private static final long serialVersionUID = -2412108305276155750L;
	private static final double REVEAL_CHANCE_PER_LEVEL = .08;
	private static final double ACTIVE_CHANCE = .5;
	
	private int minTraps;
	private int maxTraps;
	private String trap;
	private String number;
	
	public PlaceFloorRunesMapEvent()
	{
		super("PlaceFloorRunes");
	}

	@Override
	public MapgenEvent create(Params params)
	{
		PlaceFloorRunesMapEvent copy = new PlaceFloorRunesMapEvent();
		
		copy.trap = params.getStr("type");
		// Takes the last two characters of the type; a type shorter than two characters makes
		// substring throw StringIndexOutOfBoundsException.
		copy.number = copy.trap.substring(copy.trap.length() - 2);
		
		String amount = params.getStr("amount");
		// The amount string sets both minTraps and maxTraps.
		copy.minTraps = StringUtils.getMinimum(amount);
		copy.maxTraps = StringUtils.getMaximum(amount);

		return copy;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context)
	{
		
	}
}
