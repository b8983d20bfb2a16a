/*
 * Releases the entity from "status_clutched_zombie" once no monster whose key starts with
 * "undead_zombie" stands within line distance 1. A freed player gets a combat message. It is
 * registered as "remove_clutched_zombie" and has no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

public class RemoveClutchedZombie implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("remove_clutched_zombie", this);
	}
	
	@Override
	public boolean execute(GameContextService services, Entity entity, Params params) {
		var entityPosition = entity.getMapPosition();
		// Matching by key prefix lets every monster key beginning with "undead_zombie" hold the
		// entity. Entities within 2 are fetched, then only those at line distance 1 or less count.
		var nearby = services.mapRegionService.getNearbyEntities(entityPosition, 2).stream()
			.filter(x -> x.monsterComponent != null)
			.filter(x -> x.monsterComponent.monster.key.startsWith("undead_zombie"))
			.anyMatch(x -> x.lineDistanceTo(entityPosition) <= 1);
		
		// An adjacent zombie keeps the hold in place, and the effect still returns true.
		if (nearby) {
			//No updates
			return true;
		}
		
		var didRemove = services.statusEffectsService.removeByKey(entity, "status_clutched_zombie");
		// The notice appears only when something was removed and the entity is the player.
		if (didRemove && entity.isPlayer()) {
			services.notificationService.addMessage(GameContextService.L("You break free of Zombie's grasp."), NotificationType.Combat);
		}
		
		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		return null;
	}
}
