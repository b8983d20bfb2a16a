/*
 * Places bramble bushes on randomly chosen tiles from the selection. It skips tiles already held
 * by a plant, a bramble, or an entity that shares the player's alignment. execute copies the
 * selected positions into a list and gathers entities within range 6 of the target tile via
 * MapRegionService. It then removes the positions of blocking entities from that list, asks
 * Utils.randomItems for five of the rest, and places a bramble feature at each. checkRequirements
 * checks the "bramble_bush" feature up front.
 */
package modules.core.tileeffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gui.tileselection.SelectionTargets;
import dot.interaction.tileeffect.TileEffect;
import dot.interaction.tileeffect.TileEffectFactory;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SummonBrambles implements TileEffectFactory, IHasRequirements {
	public TileEffect create() {
		return new TileEffect("SummonBrambles", this);
	}

	public void execute(GameContextService service, MapPosition targetTile, SelectionTargets targets, Params params) {
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		MapRegionService mapRegionService = service.mapRegionService;

		Feature bramble = Feature.get("bramble_bush");

		// The positions go into a new list, so the removals below do not touch targets.targets.
		List<MapPosition> clonedList = targets.targets.stream()
				.map(x -> x.position)
				.collect(Collectors.toList());

		// Alignment is read from the player, so any nearby entity with the same alignment byte
		// blocks its tile.
		byte casterAlignment = service.player.alignmentComponent.alignment;

		// Tiles already occupied by plants, allied creatures or brambles are excluded.
		List<Entity> nearbyThings = mapRegionService.getNearbyEntities(targetTile, 6).stream()
				.collect(Collectors.toList());
		List<Entity> existingPlants = nearbyThings.stream()
				.filter(x -> x.featureComponent != null)
				.filter(x -> x.featureComponent.feature.tags.contains("plant"))
				.collect(Collectors.toList());
		List<Entity> summonedCreatures = nearbyThings.stream()
				.filter(x -> x.alignmentComponent != null)
				.filter(x -> x.alignmentComponent.alignment == casterAlignment)
				.collect(Collectors.toList());
		List<Entity> existingBrambles = nearbyThings.stream()
				.filter(x -> x.featureComponent != null)
				.filter(x -> x.featureComponent.feature.is("bramble_bush"))
				.collect(Collectors.toList());

		// One entity can sit in more than one of these lists. The repeat is harmless, because a
		// second lookup for its position finds nothing and hits the continue.
		ArrayList<Entity> invalidLocations = new ArrayList<>();
		invalidLocations.addAll(existingPlants);
		invalidLocations.addAll(summonedCreatures);
		invalidLocations.addAll(existingBrambles);

		for (Entity nearbyEntity : invalidLocations) {
			MapPosition entityPosition = nearbyEntity.getMapPosition();
			// Matching uses MapPosition.equals. remove(position) drops one occurrence, so a
			// position listed twice in the selection keeps its second copy.
			MapPosition position = clonedList.stream()
					.filter(x -> x.equals(entityPosition))
					.findFirst()
					.orElse(null);

			if (position == null) continue;
			clonedList.remove(position);
		}

		// select a few targets to summon brambles at.
		List<MapPosition> selectedSquares = Utils.randomItems(clonedList, 5);

		// Each chosen position gets its own new bramble entity from the same Feature.
		for (MapPosition position : selectedSquares) {
			Entity entity = entityCreationService.feature(bramble, position);
			entityPlacerService.placeSimpleEntity(entity);
		}
	}

	@Override
	public void checkRequirements() {
		Feature.checkRequirement("bramble_bush");
	}
}
