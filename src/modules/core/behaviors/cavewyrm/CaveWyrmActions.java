/*
 * Defines three reusable rule-set actions for the cave wyrm. ShowExtrudingHead places a
 * "cave_wyrm_hide" feature entity on the wyrm's tile, and HideExtrudingHead later removes the
 * nearest such feature, so the two must be used as a pair with show first. SetRange rolls the
 * wyrm's base vision. All three report Performed once they return.
 */
package modules.core.behaviors.cavewyrm;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;

import dalrovel.Utils;
import dalrovel.graphics.SpriteImage;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.List;
import java.util.stream.Collectors;

public class CaveWyrmActions {

	public static SimpleAction HideExtrudingHead = new SimpleAction() {

		private static final long serialVersionUID = 7080967250883542884L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			
			// Find the closest extruding head feature near the wyrm
			Vector2D position = entity.getCenterPosition();
			// The head feature is placed on the wyrm's own tile, so a search within distance 2
			// finds it as long as the wyrm has not moved far from it.
			List<Entity> nearby = service.mapRegionService.getNearbyEntities(position, 2);
			// Entities without a feature component are dropped first so the key check cannot
			// dereference null. Sorting by straight-line distance puts the closest head first.
			List<Entity> vents = nearby.stream().filter(x -> x.featureComponent != null)
				 .filter(x -> x.featureComponent.feature.key.equals("cave_wyrm_hide"))
				 .sorted((p1, p2) -> Double.compare(p1.getCenterPosition().lineDistanceTo(position),
						p2.getCenterPosition().lineDistanceTo(position)))
				 .collect(Collectors.toList());
			Entity vent = vents.stream().findFirst().orElse(null);
			
			if (vent == null)
			{
				Logger.information("Attempt to disable steam damage but no damage area could be found");
				// A missing head still reports Performed, so the caller cannot tell this case from
				// a successful removal.
				return ActionResult.Performed;
			}

			// Remove the feature.
			service.entityPlacerService.removeEntity(vent);
			
			return ActionResult.Performed;
		}
	};

	public static SimpleAction SetRange = new SimpleAction() {

		private static final long serialVersionUID = -9104908475743841030L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			
			// Give the wyrm a random vision range.
			int range = Utils.randInt(3, 6);
			// This overwrites the base vision stat rather than adding to it, so each run replaces
			// the previous roll.
			entity.statsComponent.setBase(DefinedStatModifiers.Vision, range);
			return ActionResult.Performed;
		}
	};

	public static SimpleAction ShowExtrudingHead = new SimpleAction() {

		private static final long serialVersionUID = 211426693452340942L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {

			Feature feature = Feature.get("cave_wyrm_hide");

			// Create the feature at the wyrm's position
			MapPosition position = entity.getMapPosition();
			
			Entity featureEntity = service.entityCreationService.feature(feature, position);
			// Only the left-facing case swaps the image. The feature's default sprite is kept when
			// the wyrm last faced right.
			if (!entity.spriteDirectionComponent.lastDirectionRight)
			{
				SpriteImage sprite = ImageBank.instance.getSpriteImage("cave_wyrm_hide_left");
				featureEntity.imageRenderComponent.setImage(sprite);
			}
			// The sprite is set before placement, so the feature is placed with its final
			// orientation.
			service.entityPlacerService.placeSimpleEntity(featureEntity);
			return ActionResult.Performed;
		}
	};
	
}
