/*
 * Removes every entity whose event reference component matches the stored reference string, using
 * the entity placer service. Entities are read from the entity manager's list, or from the current
 * zone's list when the manager returns null. Matches are gathered in a first pass and removed in a
 * second, so the list being scanned is not changed mid-loop.
 */
package dot.data.overworldevent;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.services.placement.EntityPlacerService;

import dalrovel.ICommand;

import java.util.ArrayList;

public class RemoveEntitiesByEventReferenceCommand implements ICommand {
	private static final long serialVersionUID = -7483566131758095694L;
	
	private final String entityReference;
	
	public RemoveEntitiesByEventReferenceCommand(String entityReference) {
		this.entityReference = entityReference;
	}
	
	@Override
	public void execute() {
		GameContextService service = GameContextService.serviceLocator;
		MapZone zone = service.currentZone;
		EntityPlacerService entityPlacerService=service.entityPlacerService;
		
		ArrayList<Entity> entities = EntityManager.instance.getEntities();
		if(entities==null) {
			entities = zone.entities;
		}
		// create a new list to avoid concurrent changes of the entity list
		ArrayList<Entity> toRemove = new ArrayList<>();
		for (Entity entity : entities) {
			EventReferenceComponent eventReferenceComponent=entity.eventReferenceComponent;
			// Entities with no event reference component are skipped; a match needs the
			// component's string to equal the stored one.
			if(eventReferenceComponent!=null && eventReferenceComponent.eventReference.equals(entityReference)) {
				toRemove.add(entity);
			}
		}
		
		for (Entity entity : toRemove) {
			entityPlacerService.removeEntity(entity);
		}
	}
}
