/*
 * Plays a sound by key through the game context's sound service. When mustBeVisible is set, the
 * sound plays only if the entity is on the map and flagged as nearby. Every path returns
 * Performed, so a sound that is skipped never counts as a failed action.
 */
package modules.core.actions;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.sound.SoundService;

public class PlaySound implements SimpleAction {
	private static final long serialVersionUID = 6273042773751047863L;
	private final String key;
	private final boolean mustBeVisible;
	public PlaySound(String key, boolean mustBeVisible){
		this.key = key;
		this.mustBeVisible = mustBeVisible;
	}
	
	public ActionResult execute(Entity Entity, GameContextService gameContext) {
		if (mustBeVisible) {
			// An entity with no map spatial component cannot be judged visible, so the action only
			// logs a warning and skips the sound.
			if (Entity.mapSpatialComponent==null) {Logger.warning("Attempted to play sound " + key + " on entity " + Entity.Id + " that has no mapspatial component."); return ActionResult.Performed;}
			if (!Entity.mapBehaviorComponent.nearbyFlag) return ActionResult.Performed;
		}
		SoundService soundService = gameContext.soundService;
		soundService.playSound(key);
		return ActionResult.Performed;
	}
}
