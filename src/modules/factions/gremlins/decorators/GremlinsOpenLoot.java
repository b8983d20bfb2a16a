/*
 * Decorates an open area of 4–6 by 4–6, with avoidDoors set, with a single lootable gremlin
 * junkpile at the centre. The same key names both the feature and its loot.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class GremlinsOpenLoot extends RoomDecorator
{
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinsOpenLoot()
	{
		super("gremlins_open_loot");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		// Width and height are drawn independently, so an area such as 4 by 6 is possible.
		int width = Utils.randInt(4, 6);
		int height = Utils.randInt(4, 6);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		PlacementRequest.placeLootableFeature("gremlin_junkpile", "gremlin_junkpile").atLocation(PlacementLocation.Center).applyTo(map.tileReservation, room);
	}
}
