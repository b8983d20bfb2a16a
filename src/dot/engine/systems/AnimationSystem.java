/*
 * Each update, advances the animations of entities currently visible to the player and writes the
 * active frame into each entity's image component. When an animation finishes, the entity's
 * original image is restored and its animation component is dropped, and the entity is removed if
 * deleteAfter is set. The static update lets other code step a single entity directly.
 */
package dot.engine.systems;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.GameSystem;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.Entity;

import java.util.ArrayList;

public class AnimationSystem extends GameSystem {

	private GameContextService gameContextService;

	public AnimationSystem(GameContextService gameContextService) {
		super("AnimationSystem");
		this.gameContextService = gameContextService;
	}

	@Override
	public void update(double delta) {
		var gs = gameContextService;
		var playerVisionService = gs.playerVisionService;
		
		// Loops over a copy, so the loop is unaffected if a step changes the visible list, for
		// instance by removing an entity.
		for(Entity e : new ArrayList<>(playerVisionService.visibleEntities)) {
			var arc = e.animationRenderComponent;
			if(arc == null) {
				continue;
			}
			
			update(gs , e, arc, delta);
		}
	}

	public static void update(GameContextService gameContextService, Entity e, AnimationRenderComponent arc, double delta) {
		var entityPlacerService = gameContextService.entityPlacerService;
		var am = arc.animationHandler;

		double speed;
		// With preventSpeedUp the animation runs in real time. Otherwise delta is scaled: 0.016
		// with animationSpeed 2 advances the handler by 0.032.
		if (arc.preventSpeedUp) {
			speed = delta;
		} else {
			speed = delta * GameSettings.animationSpeed;
		}

		var frameChanged = am.update(speed);
		// The finished check comes before the frame check, so a finished animation never writes a
		// frame over the restored original image.
		if(am.finished) {
			var originalImage = arc.originalImage;
			if(originalImage != null) {
				e.imageRenderComponent.setImage(originalImage);
			}
			e.animationRenderComponent = null;
			
			if(arc.deleteAfter) {
				entityPlacerService.removeEntity(e);
			}
			return;
		}
		if(frameChanged) {
			var image = am.getActiveFrame().sprite;
			e.imageRenderComponent.setImage(image);
		}
	}
}
