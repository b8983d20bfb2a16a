/*
 * Releases the entity from the "status_clutched" effect once no monster keyed "infused_clatcher"
 * stands within line distance 1 of it. If the player was actually freed, a combat message is
 * shown. It is registered as "remove_clutched" and has no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

public class RemoveClutched implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("remove_clutched", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		var mapRegionService = services.mapRegionService;
		var notificationService = services.notificationService;
		var statusEffectsService = services.statusEffectsService;
		
		var entityPosition = entity.getMapPosition();
		// The region query gathers entities within 2. The line-distance test then narrows this to
		// clatchers at distance 1 or less, which is the distance that keeps the hold.
		var nearby = mapRegionService.getNearbyEntities(entityPosition, 2).stream()
			.filter(x -> x.monsterComponent != null)
			.filter(x -> "infused_clatcher".equals(x.monsterComponent.monster.key))
			.anyMatch(x -> x.lineDistanceTo(entityPosition) <= 1);
		
		// While an adjacent clatcher remains, the effect leaves the status untouched but still
		// reports success.
		if (nearby) {
			//No updates
			return true;
		}
		
		var didRemove = statusEffectsService.removeByKey(entity, "status_clutched");
		// The message depends on an actual removal, so an entity that was never clutched gets no
		// notification, and non-player entities never get one.
		if (didRemove && entity.isPlayer()) {
			notificationService.addMessage(GameContextService.L("You break free of Infused Clatcher's embrace."), NotificationType.Combat);
		}
		
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		// Returns null, so the effect supplies no description text.
		return null;
	}
}
