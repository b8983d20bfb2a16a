/*
 * Command that removes the Oracle quest's adventurer NPCs from whichever zone is current when it
 * executes.
 */
package modules.quests.fixed.oracle.content;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.services.placement.EntityPlacerService;

import dalrovel.ICommand;

public class DespawnAdventurersCommand implements ICommand
{
	private static final long serialVersionUID = 1L;

	@Override
	public void execute()
	{
		remove("adventurer_veylo");
		remove("adventurer_garrick");
		remove("adventurer_talin");
		remove("adventurer_healed_fenwick");
		remove("adventurer_injured_fenwick");
	}

	/**
	 * Removes the first entity in the current zone whose monster key matches, so at most one
	 * entity is removed per key. Entities without a monster component are filtered out before the
	 * key is read, and a key with no match is skipped.
	 */
	private void remove(String monsterKey)
	{
		var service = GameContextService.serviceLocator;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		MapZone currentZone = service.currentZone;
		
		Entity match = currentZone.entities.stream()
			.filter(x -> x.monsterComponent != null)
			.filter(x -> x.monsterComponent.monster.key.equals(monsterKey))
			.findFirst()
			.orElse(null);
		if (match == null)
			return;
		
		entityPlacerService.removeEntity(match);
	}

}
