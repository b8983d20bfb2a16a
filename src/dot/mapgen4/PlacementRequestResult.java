/*
 * Carries the outcome of PlacementRequest2.applyTo and offers the follow-up steps: reserving tiles
 * in the grid and creating the entity. A failed result holds no item and no request. Each
 * follow-up returns a failed result unchanged, so a chain of applyTo, reserveSpace and
 * thenCreateEntity can run without checking isSuccess between steps.
 */
package dot.mapgen4;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.engine.component.NpcComponent;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.PlaceableMonster;
import dot.quests.data.NpcType;

public class PlacementRequestResult 
{
	public final boolean isSuccess;
	public final PlacedItem placedItem;
	public final PlacementRequest2 placementRequest;
	
	public PlacementRequestResult(boolean isSuccess) 
	{
		this.isSuccess = isSuccess;
		this.placedItem = null;
		this.placementRequest = null;
	}
	
	public PlacementRequestResult(PlacedItem item, PlacementRequest2 placementRequest) 
	{
		this.isSuccess = true;
		// These asserts only run when assertions are enabled in the JVM; otherwise null arguments
		// pass through.
		assert(item != null);
		assert(placementRequest != null);
		this.placedItem = item;
		this.placementRequest = placementRequest;
	}
	
	public static PlacementRequestResult fail() 
	{
		return new PlacementRequestResult(false);
	}
	
	public static PlacementRequestResult success(PlacedItem placeItem, PlacementRequest2 placementRequest) {
		return new PlacementRequestResult(placeItem, placementRequest);
	}
	
	public PlacementRequestResult reserveSpace(byte[][] tileReservation, int bufferAdjacency) 
	{
		if (!this.isSuccess) return this;
		
		// Uses the request's own padding, so the buffer reserved here matches the one tryPlace
		// checked.
		FeatureSpaceReserver.reserveSpace(tileReservation, placedItem, placementRequest.buffer, bufferAdjacency);
		return this;
	}
	
	public PlacementRequestResult reserveSpace(byte[][] tileReservation) 
	{
		return reserveSpace(tileReservation, 0);
	}
	
	public PlacementRequestResult thenReserveSpaceNoBuffer(byte[][] tileReservation) 
	{
		if (!this.isSuccess) return this;
		
		// Uses PlacementBuffer.None instead of the request's padding, with no adjacency fill.
		FeatureSpaceReserver.reserveSpace(tileReservation, placedItem, PlacementBuffer.None);
		return this;
	}

	public PlacementRequestResult thenCreateEntity(GameContextService service, MapZone zone) 
	{
		return thenCreateEntity(service, zone, false);
	}
	
	public PlacementRequestResult thenCreateEntity(GameContextService service, MapZone zone, boolean place) 
	{
		if (!this.isSuccess) return this;
		
		if (placedItem.item instanceof PlaceableMonster) 
		{			
			var item = ((PlaceableMonster) placedItem.item);
			
			Entity entity = service.entityCreationService.monster(item.monster, placedItem.position, null);
			
			String eventReference = placementRequest.eventReference;			
			if (eventReference != null) 
			{
				entity.eventReferenceComponent = new EventReferenceComponent(eventReference);
			}
			// The wander area is dropped if the created monster has no map behaviour component.
			if (item.wanderArea != null && entity.mapBehaviorComponent != null) 
			{
				entity.mapBehaviorComponent.wanderArea = item.wanderArea;
			}
			
			// The NpcComponent is attached even when the dialog key is unknown; in that case only
			// its dialogKey stays unset.
			if (item.dialogKey != null) 
			{				
				entity.npcComponent = new NpcComponent(NpcType.None, item.monster.name,item.monster.nameText);
				DialogConversationFactory dialog = DialogBank.instance.getSafe(item.dialogKey);
				if (dialog != null) 
				{
					entity.npcComponent.dialogKey = dialog.key;
				}
			}
			
			// With place set, the entity goes to the placer service. Otherwise it is only appended
			// to the zone's entity list.
			if (place) 
			{
				service.entityPlacerService.placeSimpleEntity(entity);
			}
			else 
			{
				zone.entities.add(entity);
			}
		} else if (placedItem.item instanceof PlaceableFeature) {
			
			var item = ((PlaceableFeature) placedItem.item);
			
			Entity entity = service.entityCreationService.feature(item, placedItem.position);
			
			String eventReference = placementRequest.eventReference;
			
			if (eventReference != null) 
			{
				entity.eventReferenceComponent = new EventReferenceComponent(eventReference);
			}
			
			if (place) 
			{
				service.entityPlacerService.placeSimpleEntity(entity);
			}
			else 
			{
				zone.entities.add(entity);
			}
		}
		
		// An item that is neither a PlaceableMonster nor a PlaceableFeature creates no entity.
		return this;
	}
	
}
