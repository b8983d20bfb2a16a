/*
 * Plays a named animation on the target tile as a tile effect. create wraps this factory in a
 * TileEffect keyed "ShowAnimation". execute reads the "key" param, looks the animation up in
 * ImageBank, builds an animation entity at the target tile and hands it to the entity placer. If
 * the key is absent or the animation is unknown, nothing is placed.
 */
package modules.core.tileeffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.gui.tileselection.SelectionTargets;
import dot.interaction.tileeffect.TileEffect;
import dot.interaction.tileeffect.TileEffectFactory;
import dot.render.AnimationContext;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class ShowAnimation implements TileEffectFactory, IHasRequirements {
	public TileEffect create() {
		return new TileEffect("ShowAnimation", this);
	}

	public void execute(GameContextService service, MapPosition targetTile, SelectionTargets targets, Params params) {
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;

		String animationStr = params.getStr("key", null);
		if (animationStr == null) return;

		// A null result is the not-found case: the effect logs the key and returns instead of
		// creating an entity.
		AnimationContext animation = ImageBank.instance.getAnimationSafe(animationStr);
		if (animation == null) {
			Logger.information("Animation type " + animationStr + " could not be found");
			return;
		}

		// The size is fixed at one tile, so the entity covers only targetTile.
		MapSize animationSize = new MapSize(1, 1);
		Entity animationEntity = entityCreationService.createAnimation(animation, null, targetTile, animationSize);
		entityPlacerService.placeSimpleEntity(animationEntity, true);
	}

	/**
	 * Nothing is checked up front, because the animation key is only known from params at execute
	 * time, where a missing one is logged.
	 */
	@Override
	public void checkRequirements() {
	}
}
