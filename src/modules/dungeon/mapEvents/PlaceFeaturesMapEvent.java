/*
 * Places a random number of copies of one map feature during map generation, either in rooms
 * chosen with a weight equal to their area or anywhere on the map. create builds a configured
 * instance from params, and _execute picks room-based or map-wide placement from placementType.
 * Each placement asks the tile selection service for a position accepted by the validator from
 * getValidator. It then records a PlacedItem built by createPlaceable and reserves the feature's
 * area on the context. Serialization carries the transient feature as its key string.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.dungeons.DungeonBank;
import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PlaceFeaturesMapEvent extends MapgenEvent
{
	private static final long serialVersionUID = -4723968465939494350L;
	/**
	 * minimum and maximum bound the random placement count; padding widens the searched footprint
	 * by that many tiles on every side.
	 */
	public int minimum, maximum;
	public int padding;
	public String subZoneKey;
	
	/**
	 * Not serialized by default; writeObject and readObject carry it as its key instead.
	 */
	private transient Feature feature;

	private String placementType;
	private String lootTable;
	private boolean againstWall;
	
	//restore the feature from its serialized key
    private void readObject(ObjectInputStream in)
    		throws ClassNotFoundException, IOException
    {
    	in.defaultReadObject();
    	
        // The key is read right after the default fields, matching the order in which writeObject
        // writes it.
        String typeKey = in.readUTF();
        this.feature = Feature.getSafe(typeKey);
    }
 
    //the feature is stored by its key only
    private void writeObject(ObjectOutputStream out)
    		throws IOException
    {
    	out.defaultWriteObject();

    	// A null feature is still written as a string, so readObject always has a key to read at
    	// this point.
    	if (this.feature == null)
    		out.writeUTF("");
    	else
    		out.writeUTF(this.feature.key);
    }
    
	public PlaceFeaturesMapEvent()
	{
		super("PlaceFeatures");
	}
	
	public PlaceFeaturesMapEvent(Feature feature, int minimum, int maximum)
	{
		super("PlaceFeatures");
		this.feature = feature;
		this.minimum = minimum;
		this.maximum = maximum;
		this.padding = 0;
	}
	
	@Override
	public MapgenEvent create(Params params)
	{
		PlaceFeaturesMapEvent copy = new PlaceFeaturesMapEvent();
		
		String amount = params.getStr("amount");
		// Both bounds come from the same amount string and feed the Utils.randInt call that picks
		// the placement count.
		copy.minimum = StringUtils.getMinimum(amount);
		copy.maximum = StringUtils.getMaximum(amount);
		
		String featureParam = params.getStr("type");
		copy.feature = Feature.get(featureParam);

		copy.padding = params.getInt("padding", 0);
		copy.placementType = params.getStr("placementType");
		copy.lootTable = params.getStr("lootTable", null);
		copy.againstWall = params.getBoolean("againstWall", false);
		return copy;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext map)
	{
		// Putting the literal first means any other value, including null, goes to standardSpawn.
		if ("rooms".equals(placementType))
		{
			roomSpawn(service, map);
		}
		else
		{
			standardSpawn(service, map);
		}
	}
	
	private void roomSpawn(GameContextService service, MapGenContext map)
	{
		ArrayList<MapRoom> rooms = new ArrayList<>();
		TileSelectionService tileSelectionService = service.tileSelectionService;
		// Candidates are rooms with no decorator or one that allows enemy spawns, plus every
		// hallway; weighting by area makes larger spaces more likely to be picked.
		List<MapRoom> goodRooms = map.rooms
				.stream()
				.filter(r -> r.getDecorator() == null || r.getDecorator().allowEnemySpawns)
				.collect(Collectors.toList());
		rooms.addAll(goodRooms);
		rooms.addAll(map.hallways);
		
		ArrayList<RoomWeight> roomWeights = new ArrayList<>();
		for (MapRoom room : rooms)
		{
			RoomWeight roomWeight = new RoomWeight();
			roomWeight.room = room;
			roomWeight.weight = room.area();
			roomWeights.add(roomWeight);
		}
		
		if (roomWeights.isEmpty())
			return;
		
		// The search footprint includes padding on both sides, so a 3x2 feature with padding 1 is
		// searched as 5x4.
		MapSize featureSize = new MapSize(feature.width + padding * 2, feature.height + padding * 2);
		MapPositionValidator validator = getValidator(service, map);
		int count = Utils.randInt(minimum, maximum);
		for (int x = 0; x < count; x ++)
		{
			MapPosition position = null;
			RoomWeight selectedRoom = null;
			// Room-based positions come from a search without the padded size, so they stay
			// unshifted; only the map-wide fallback below uses the padded footprint and is shifted
			// by padding.
			int offset = 0;
			
			// selectRoomPosition removes rooms that yield no tile from roomWeights, and they stay
			// out for the rest of this loop, so later placements may go straight to the map-wide
			// fallback.
			Tuple<MapPosition, RoomWeight> selected = selectRoomPosition(
					service, tileSelectionService, roomWeights, map, featureSize);
			if (selected != null)
			{
				position = selected.x;
				selectedRoom = selected.y;
			}
			
			if (position == null)
			{
				position = tileSelectionService.selectSpawnTile(map, map.getArea(), featureSize, validator);
				offset = padding;
			}
			
			if (position == null)
			{
				Logger.information("Unable to find valid room-based position for " + feature.name);
				// A failed placement is skipped and the loop goes on, whereas standardSpawn stops
				// at its first failure.
				continue;
			}

			PlaceableFeature placeable = createPlaceable();
			PlacedItem placedItem = new PlacedItem(placeable, position.x + offset, position.y + offset);
			map.placedFeatures.add(placedItem);
			// The area is reserved at the same shifted coordinates given to the PlacedItem.
			map.reserveArea(this.feature, position.x + offset, position.y + offset);
		}
	}
	
	private Tuple<MapPosition, RoomWeight> selectRoomPosition(
			GameContextService service,
			TileSelectionService tileSelectionService,
			ArrayList<RoomWeight> roomWeights, MapGenContext map, MapSize featureSize)
	{
		if (roomWeights.isEmpty())
			return null;
		
		// Repeats a weighted room pick and a spawn tile search inside that room's area, dropping
		// each room that fails, until one succeeds or the list is empty.
		MapPositionValidator validator = getValidator(service, map);
		
		do
		{
			RoomWeight selected = selectRoom(roomWeights);
			if (selected == null)
				return null;
			
			MapPosition position = tileSelectionService.selectSpawnTile(map, selected.room.mapArea(), validator);
			if (position != null)
			{
				return new Tuple<>(position, selected);
			}
			
			roomWeights.remove(selected);
		}
		while (!roomWeights.isEmpty());
		
		return null;
	}
	
	/**
	 * Can return null
	 */
	private RoomWeight selectRoom(ArrayList<RoomWeight> roomWeights)
	{
		if (roomWeights.isEmpty())
			return null;
		
		// While getWeighted returns null the pick is rolled again; an empty list ends the loop
		// with null.
		RoomWeight selected = getWeighted(roomWeights);
		while (selected == null)
		{
			roomWeights.remove(selected);
			if (roomWeights.isEmpty())
				return null;
			
			selected = getWeighted(roomWeights);
		}
		
		return selected;
	}
	
	private static class RoomWeight
	{
		/**
		 * Holds the room's area as a double so getWeighted can sum the weights.
		 */
		public double weight = 0;
		public MapRoom room;
	}
	
	/**
	 * Can return null.
	 */
	private RoomWeight getWeighted(ArrayList<RoomWeight> roomWeights)
	{
		if (roomWeights.isEmpty())
			return null;
		
		double totalWeight = roomWeights
				.stream()
				.mapToDouble(wr -> wr.weight).sum();

		// Roulette selection over the running sum: with weights 10 and 30, a roll of 25 passes the
		// first room (25 > 10) and returns the second (25 <= 40). Null comes back only if the roll
		// is above the summed weights.
		double roll = Utils.randDouble() * totalWeight;
		double current = 0;
		for (RoomWeight room: roomWeights)
		{
			current += room.weight;
			if (roll <= current)
				return room;
		}
		
		return null;
	}
	
	private void standardSpawn(GameContextService service, MapGenContext map)
	{
		TileSelectionService tileSelectionService = service.tileSelectionService;
		
		MapPositionValidator validator = getValidator(service, map);
		
		MapSize featureSize = new MapSize(feature.width + padding * 2, feature.height + padding * 2);
		
		int count = Utils.randInt(minimum, maximum);
		for (int x = 0; x < count; x ++)
		{
			// Each search covers the whole map area with the padded footprint.
			MapPosition position = tileSelectionService.selectSpawnTile(map, map.getArea(), featureSize, validator);
			if (position == null)
			{
				Logger.information("Unable to find valid room-based position");
				// Returning here cancels every remaining placement after the first failure.
				return;
			}
			
			PlaceableFeature placeable = createPlaceable();
			// Shifting by padding puts the feature inside its padded footprint, leaving a margin
			// of padding tiles around it.
			PlacedItem placedItem = new PlacedItem(placeable, position.x + padding, position.y + padding);
			map.placedFeatures.add(placedItem);
			map.reserveArea(this.feature, position.x + padding, position.y + padding);
		}
	}
	
	private MapPositionValidator getValidator(GameContextService service, MapGenContext map)
	{
		TileSelectionService tileSelectionService = service.tileSelectionService;
		
		if (!againstWall)
		{
			// Without the wall rule, validation is delegated to the tile selection service using
			// the feature's own unpadded size.
			MapPositionValidator validator = tileSelectionService.selectSpawnTileValidator(map, feature.getMapSize());
			return validator;
		}
		
		// every column of the feature needs a valid spawn tile with a wall directly above it
		final int featureWidth = feature.width;
		MapPositionValidator validator = new MapPositionValidator()
		{
			@Override
			public boolean isValid(int x, int y)
			{
				// Only row y is checked across the feature's width; for width 3 at (10,5), tiles
				// (10..12,5) must be valid spawns and (10..12,4) must be walls. The bounds check
				// comes first so isWall is never asked about a row outside the map.
				for (int i = 0; i < featureWidth; i ++)
				{
					if (!map.isValidSpawn(x + i, y))
						return false;
					
					if (!map.isInBounds(x + i, y - 1))
						return false;
					
					if (!map.isWall(x + i, y - 1))
						return false;
				}
				return true;
			}
		};
		
		return validator;
	}
	
	private PlaceableFeature createPlaceable()
	{
		// Each call builds a new PlaceableFeature, looking up the subzone and loot table by their
		// keys whenever those keys are set.
		PlaceableFeature placeable = new PlaceableFeature(feature);
		if (subZoneKey != null)
		{
			placeable.subZone = DungeonBank.instance.get(subZoneKey);
		}
		
		if (lootTable != null)
		{
			placeable.lootTable = LootTableBank.instance.getSafe(lootTable);
		}
		
		return placeable;
	}
}
