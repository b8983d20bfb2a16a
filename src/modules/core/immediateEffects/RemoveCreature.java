/*
 * Removes from the map every behavior entity that is a creature with the given "key", optionally
 * only those the player summoned. It is registered as "RemoveCreature" and has no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import java.util.List;

public class RemoveCreature implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("RemoveCreature", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		var entityPlacerService = services.entityPlacerService;
		
		var key = params.getStr("key");
		// Without a key parameter the effect does nothing and still reports success.
		if (key == null) return true;
		
		var creatureStream = EntityManager.instance.getBehaviorEntities().stream()
			.filter(x -> x.isCreature(key));
		
		// With "isPlayerSummoned" true, only the player's summons with that key are removed. By
		// default all matching creatures go.
		var isPlayerSummoned = params.getBoolean("isPlayerSummoned", false);
		if (isPlayerSummoned) {
			creatureStream = creatureStream.filter(x -> x.isPlayerSummoned());
		}
		
		// The matches are gathered into a list first, so removing entities does not change the
		// collection the stream is still reading.
		List<Entity> creatures = creatureStream.toList();
		
		for (var creature : creatures) {
			entityPlacerService.removeEntity(creature);
		}
		
		// Always returns true, even when no creature matched.
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		return null;
	}
}
