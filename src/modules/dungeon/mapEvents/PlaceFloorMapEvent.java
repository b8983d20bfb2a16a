/*
 * Fills every tile of the context with the configured floor style, Grass by default, and gives
 * each tile the same fixed floor sub-style.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.tilemap.FloorStyle;

import dalrovel.Params;

public class PlaceFloorMapEvent extends MapgenEvent
{
	private static final long serialVersionUID = -5448333598382816340L;
	
	private byte floorStyle;
	
	public PlaceFloorMapEvent()
	{
		super("PlaceFloor");
	}

	@Override
	public MapgenEvent create(Params params)
	{
		PlaceFloorMapEvent mapgenEvent = new PlaceFloorMapEvent();
		// The int parameter is narrowed to a byte to match the type of the floor style grid.
		mapgenEvent.floorStyle = (byte)params.getInt("floorStyle", FloorStyle.Grass.value);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context)
	{
		// Every cell is overwritten, so floor styles set by earlier events are replaced.
		for (int x = 0; x < context.width; x ++)
		{
			for (int y = 0; y < context.height; y ++)
			{
				context.floorStyle[x][y] = this.floorStyle;
				context.floorSubStyle[x][y] = 27;
			}
		}
	}
}
