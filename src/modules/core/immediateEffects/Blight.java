package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.events.PlayerWoundedEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

/**
 * Immediate effect registered as "blight". It applies blight to the given entity, removes
 * creatures that die from it, and reacts when the player is the one blighted.
 */
public class Blight implements ImmediateEffectFactory {
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("blight", this);
	}

	/**
	 * The entity is dereferenced without a null check. False is returned only when it is already
	 * dead.
	 */
	@Override
	public boolean execute(GameContextService service, Entity entity, Params immediateEffectParams) {
		// Extract services.
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;

		// Whether to skip the overhead message.
		boolean skipMessage = immediateEffectParams.getBoolean("skip_message", false);

		// If the target is dead, then it can't be blighted.
		if (entity.isDead()) return false;

		// Apply blight to the entity.
		statusEffectsService.applyBlight(entity);

		// Kill the entity, if it's a creature, and it has now died.
		if (entity.isDead()) {
			if (entity.isCreature()) {
				// Passing null as the killer means no entity is credited with the death.
				entityPlacerService.killEntity(entity, null, LocalizableText.T("blight"));
			}
		}

		// Notify the player if they blighted themselves.
		if (entity.isPlayer()) {
			// Player message.
			if (!skipMessage) {
				service.overheadTextService.createOverheadText(GameContextService.L("Critical Fail - Blight"));
			}

			// The wounded event fires and the path is cleared even when skip_message suppresses
			// the overhead text.
			EventBus.fire(new PlayerWoundedEvent(true));

			// Clear the player movement.
			service.playerMovementService.clearPathWithCameraReset();
		}

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params immediateEffectParams) {
		return JavaScanner.M("Blight");
	}
}
