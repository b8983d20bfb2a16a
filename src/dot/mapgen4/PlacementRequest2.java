/*
 * Describes one item to place on a map and how to place it. A request is built by a static factory
 * and then chained setters that each return the same request. The factories wrap a monster or
 * feature with PlacementBuffer.None. The setters add padding, an area limit, a location mode, a
 * preferred adjacency, a dialog, an effect or an event reference. applyTo asks
 * FeaturePositionFinder for a position and wraps it in a PlacementRequestResult. It writes nothing
 * to the grid, so a later request only avoids this spot once the result has reserved it.
 */
package dot.mapgen4;

import dot.data.dungeons.Dungeon;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.Placeable;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.PlaceableMonster;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlacementRequest2 {
	/**
	 * Read by PlacementRequestResult when reserving space, and written by the padding setters.
	 */
	public PlacementBuffer buffer;
	private Placeable placeable;
	private MapArea area;
	/**
	 * When set, this is copied onto the created entity as an EventReferenceComponent.
	 */
	public String eventReference;
	
	private Dungeon subZone;
	/**
	 * Only ExactCenter changes the search. Any other value, the default Center included, starts
	 * from a random spot.
	 */
	private PlacementLocation location;
	/**
	 * Stays 0 unless set, which disables the neighbour check and leaves a single search pass.
	 */
	private int preferredAdjacency;
	
	public PlacementRequest2(Placeable placeable, PlacementBuffer buffer) {
		this.placeable = placeable;
		this.location = PlacementLocation.Center;
		this.buffer = buffer.copy();
	}
	
	public static PlacementRequest2 placeMonster(String monster) 
	{
		PlaceableMonster placeable = new PlaceableMonster(MonsterBank.instance.get(monster));
		return new PlacementRequest2(placeable, PlacementBuffer.None);
	}
	
	public static PlacementRequest2 placeMonster(String monster, MapArea wanderArea) 
	{
		PlaceableMonster placeable = new PlaceableMonster(MonsterBank.instance.get(monster), wanderArea);
		return new PlacementRequest2(placeable, PlacementBuffer.None);
	}
	
	public static PlacementRequest2 placeMonster(Monster monster) 
	{
		PlaceableMonster placeable = new PlaceableMonster(monster);
		return new PlacementRequest2(placeable, PlacementBuffer.None);
	}
	
	public static PlacementRequest2 placeFeature(String feature) 
	{
		PlaceableFeature placeable = new PlaceableFeature(Feature.get(feature));
		return new PlacementRequest2(placeable, PlacementBuffer.None);
	}
	
	public static PlacementRequest2 placeFeature(String featureKey, ItemStack lootItems) 
	{
		var feature = Feature.get(featureKey);
		PlaceableFeature placeable = new PlaceableFeature(feature, lootItems);
		return new PlacementRequest2(placeable, PlacementBuffer.None);
	}
	
	public static PlacementRequest2 placeFeature(String featureKey, String lootTableKey) 
	{
		var feature = Feature.get(featureKey);
		var lootTable = LootTableBank.instance.getSafe(lootTableKey);
		PlaceableFeature placeable = new PlaceableFeature(feature, lootTable);
		return new PlacementRequest2(placeable, PlacementBuffer.None);
	}
	
	public static PlacementRequest2 placeFeature(String feature, Dungeon connectedDungeon) 
	{
		PlaceableFeature placeable = new PlaceableFeature(Feature.get(feature));
		placeable.subZone = connectedDungeon;
		PlacementRequest2 placementRequest = new PlacementRequest2(placeable, PlacementBuffer.None);
		return placementRequest;
	}
	
	/**
	 * A null questRoom leaves subZoneQuestRooms as the PlaceableFeature constructor set it.
	 */
	public static PlacementRequest2 placeFeature(String feature, Dungeon connectedDungeon, RoomDecorator questRoom) 
	{
		PlaceableFeature placeable = new PlaceableFeature(Feature.get(feature));
		placeable.subZone = connectedDungeon;
		if (questRoom != null) 
		{
			placeable.subZoneQuestRooms = new ArrayList<RoomDecorator>();
			placeable.subZoneQuestRooms.add(questRoom);
		}
		
		PlacementRequest2 placementRequest = new PlacementRequest2(placeable, PlacementBuffer.None);
		return placementRequest;
	}
	
	/**
	 * Casts without a type check, so calling this on a monster request throws ClassCastException.
	 * A non-null questRoom replaces any earlier quest room list with a one-item list.
	 */
	public PlacementRequest2 withConnectedDungeon(Dungeon connectedDungeon, RoomDecorator questRoom) 
	{
		PlaceableFeature placeable = (PlaceableFeature) this.placeable;
		placeable.subZone = connectedDungeon;
		if (questRoom != null) 
		{
			placeable.subZoneQuestRooms = new ArrayList<RoomDecorator>();
			placeable.subZoneQuestRooms.add(questRoom);
		}
		return this;
	}
	
	public static PlacementRequest2 placeFeature(Feature feature) 
	{
		PlaceableFeature placeable = new PlaceableFeature(feature);
		return new PlacementRequest2(placeable, PlacementBuffer.None);
	}
	
	public static PlacementRequest2 placeFeature(PlaceableFeature barrel) 
	{
		return new PlacementRequest2(barrel, PlacementBuffer.None);
	}
	
	public PlacementRequest2 withDialog(String dialogKey) 
	{
		// A request for anything other than a monster ignores the dialog key.
		if (!(placeable instanceof PlaceableMonster)) return this;
		PlaceableMonster placeableMonster = (PlaceableMonster) placeable;
		placeableMonster.dialogKey = dialogKey;		
		return this;
	}
	
	/**
	 * Sets all four sides. A later single-side setter overrides only its own side.
	 */
	public PlacementRequest2 withPadding(int padding) 
	{
		buffer.north = padding;
		buffer.east = padding;
		buffer.south = padding;
		buffer.west = padding;
		return this;
	}
	
	public PlacementRequest2 withSouthPadding(int padding) 
	{
		buffer.south = padding;
		return this;
	}
	
	public PlacementRequest2 withNorthPadding(int padding) 
	{
		buffer.north = padding;
		return this;
	}
	
	public PlacementRequest2 withEastPadding(int padding) 
	{
		buffer.east = padding;
		return this;
	}
	
	public PlacementRequest2 withWestPadding(int padding) 
	{
		buffer.west = padding;
		return this;
	}
	
	/**
	 * The area is in map coordinates. Offsets run from its position so that the buffer stays
	 * inside the area on every side.
	 */
	public PlacementRequest2 withAreaRestriction(MapRoom room)
	{
		area = room.mapArea();
		return this;
	}
	
	public PlacementRequest2 withAreaRestriction(MapArea area)
	{
		this.area = area;
		return this;
	}
	
	public PlacementRequestResult applyTo(MapGenContext map)
	{
		// Only a successful placement is appended to placedFeatures, and the reservation grid is
		// still untouched.
		var result = applyTo(map.tileReservation);
		if (result.isSuccess) {
			map.placedFeatures.add(result.placedItem);
			return result;
		}
		else {
			return result;
		}
	}
	
	public PlacementRequestResult applyTo(byte[][] tileReservation)
	{		
		if (area == null) 
		{
			// The whole-grid area is stored in the field, so later applyTo calls on this request
			// keep it, even for another grid.
			area = new MapArea(0,0,tileReservation.length,tileReservation[0].length);
		}
		boolean exactCenter = this.location == PlacementLocation.ExactCenter;
		// If no spot fits, the search has already tried every adjacency from preferredAdjacency
		// down to 0.
		MapPosition position = FeaturePositionFinder.tryPlaceCenter(tileReservation, placeable, buffer, area, exactCenter, preferredAdjacency);
		if (position == null) 
		{
			return PlacementRequestResult.fail();
		}
		PlacedItem placeItem = new PlacedItem(placeable, position.x, position.y);
		return PlacementRequestResult.success(placeItem, this);
	}

	public PlacementRequest2 withEffect(String interactionKey) 
	{
		if (this.placeable instanceof PlaceableFeature placeableFeature) 
		{
			// Effects attach only to features. A key that does not resolve to an effect adds
			// nothing.
			var effect = ImmediateEffectBank.instance.getSafeWithWarning(interactionKey);
			if (effect != null) 
			{
				placeableFeature.immediateEffects.add(new ImmediateEffectReference(effect));
			}
		}
		return this;
	}
	
	public PlacementRequest2 withEventReference(String eventReference) 
	{
		this.eventReference = eventReference;
		return this;
	}
	
	public PlacementRequest2 atLocation(PlacementLocation location) { 
		this.location = location;
		return this;
	}

	/**
	 * For example, a value of 4 makes the search try 4, then 3, 2, 1 and finally 0 before giving
	 * up.
	 */
	public PlacementRequest2 withPreferredAdjacency(int preferredAdjacency) { 
		this.preferredAdjacency = preferredAdjacency;
		return this;
	}
}
