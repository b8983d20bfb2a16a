/*
 * Brings static entity images in the current zone in line with the world scale loaded in settings.
 * When the zone's stored scale already equals that setting, nothing is done. Otherwise, every
 * entity without a sprite body is refreshed, and the new scale is stored on the zone, so repeat
 * runs skip the work until the setting changes. This step works on serviceLocator.currentZone, not
 * context.zone.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

import dalrovel.graphics.AnimationHandler;
import dalrovel.graphics.SpriteImage;

import java.util.ArrayList;

public class RefreshGraphicsWorldScale implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		MapZone nextZone = serviceLocator.currentZone;

		float previousScale = nextZone.worldScale;
		float newScale = GameSettings.worldScaleLoaded;
		if (previousScale == newScale) return;

		ArrayList<Entity> allEntities = nextZone.entities;

		for (Entity e : allEntities) {
			if (e.spriteBodyComponent != null) continue;// Don't care

			AnimationRenderComponent animationRenderComponent = e.animationRenderComponent;
			ImageRenderComponent imageRenderComponent = e.imageRenderComponent;

			// Animated entities are not rescaled. Instead, their image component, if present, is
			// reset to the active animation frame's sprite; static images are rescaled from the
			// previous to the new scale.
			if (animationRenderComponent != null) {
				AnimationHandler animationHandler = animationRenderComponent.animationHandler;
				SpriteImage currentFrame = animationHandler.getActiveFrame().sprite;

				if (imageRenderComponent != null) imageRenderComponent.setImage(currentFrame);
			} else if (imageRenderComponent != null) {
				imageRenderComponent.resetScale(previousScale, newScale);
			}
		}

		nextZone.worldScale = newScale;
	}
}
