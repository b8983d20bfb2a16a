/*
 * Advances harvestable features in the current zone after game time passes. Each entity with
 * feature and refresh components first gets its almost-ready sprite once that date passes. Once
 * its refresh date has passed and any refresh requirements hold, it is swapped for a new entity
 * built from its ripe feature at the same map position. refreshRequirementsFail finds those
 * requirements through a named feature's loot component.
 */
package dot.botany;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.requirements.Requirement;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.RefreshHarvestComponent;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureLootComponent;
import dot.mapgen3.patterns.PlaceableFeature;

import dalrovel.graphics.SpriteImage;

import java.util.ArrayList;

/** Updates plant sprites on the map based on their state */
public class PlantHarvestStateRefresher
{
	public void execute(GameContextService service, double hoursPassed)
	{
		EntityCreationService entityCreationService = service.entityCreationService;
		// Steps of 0.01 hours or less do nothing, so a 0.01 step returns while 0.02 proceeds.
		if (hoursPassed <= 0.01)
		{
			return;
		}

		long currentTime = service.worldTime.getTimeInTicks();

		MapZone zone = service.currentZone;
		// Iterates over a copy because replacements are added to and removed from the zone list
		// inside the loop.
		ArrayList<Entity> clonedList = new ArrayList<Entity>(zone.entities);
		for (Entity entity : clonedList)
		{
			FeatureComponent featureComponent = entity.featureComponent;
			if (featureComponent == null)
			{
				continue;
			}

			RefreshHarvestComponent refreshHarvestComponent = entity.refreshLootComponent;
			if (refreshHarvestComponent == null)
			{
				continue;
			}
			
			// Update sprite when the plant is almost ready
			if (refreshHarvestComponent.almostDoneDate != 0 
					&& refreshHarvestComponent.almostDoneDate < currentTime)
			{
				SpriteImage sprite = ImageBank.instance.getSpriteImageSafe(refreshHarvestComponent.almostDoneSprite);
				if (sprite != null)
				{
					// Clearing the date makes this a one-time change. If the sprite is missing,
					// the date stays and the lookup repeats on later calls.
					refreshHarvestComponent.almostDoneDate = 0;
					entity.imageRenderComponent.setImage(sprite);
				}
			}
			
			// If the plant is not yet due or a requirement fails, it is left unchanged and checked
			// again on a later call.
			if (refreshHarvestComponent.refreshDate > currentTime || refreshRequirementsFail(service, entity))
			{
				continue;
			}

			Feature ripeFeature = refreshHarvestComponent.ripeFeature;
			if (entity.refreshLootComponent.refreshLoottableKey != null)
			{
				LootTable lootTable = LootTableBank.instance.getSafe(entity.refreshLootComponent.refreshLoottableKey);
				PlaceableFeature placeableFeature = new PlaceableFeature(ripeFeature);
				// This branch reads containsLootComponent and mapSpatialComponent directly, so it
				// expects both on the entity.
				placeableFeature.lootRefreshHours = entity.containsLootComponent.lootRefreshHours;
				placeableFeature.isRevealed = entity.mapSpatialComponent.isDiscovered;
				placeableFeature.lootTable = lootTable;
				Entity newFeature = entityCreationService.feature(placeableFeature, entity.getMapPosition());
				zone.entities.add(newFeature);
				zone.entities.remove(entity);
			}
			else
			{
				Entity newFeature = entityCreationService.feature(ripeFeature, entity.getMapPosition());
				MapSpatialComponent mapSpatialComponentNew = newFeature.mapSpatialComponent;
				MapSpatialComponent mapSpatialComponent = entity.mapSpatialComponent;
				// The discovered flag is copied only when true; an undiscovered plant leaves the
				// new entity's own value.
				if (mapSpatialComponentNew != null && mapSpatialComponent != null && mapSpatialComponent.isDiscovered)
				{
					mapSpatialComponentNew.isDiscovered = mapSpatialComponent.isDiscovered;
				}
				zone.entities.add(newFeature);
				zone.entities.remove(entity);
			}
		}
	}

	/**
	 * Some features only regenerate/respawn items if a certain requirement is met. E.g. A bush might only regenerate berries if the weather is
	 * a certain kind, or in a certain season.
	 */
	private boolean refreshRequirementsFail(GameContextService service, Entity entity)
	{
		FeatureComponent featureComponent = entity.featureComponent;
		if (featureComponent == null)
		{
			// Any missing link in the lookup chain means there are no requirements, which counts
			// as passing, so the plant refreshes.
			return false;
		}

		RefreshHarvestComponent refreshHarvestComponent = entity.refreshLootComponent;
		if (refreshHarvestComponent == null)
		{
			return false;
		}

		String featureKey = refreshHarvestComponent.refreshRequirementsFeature;
		if (featureKey == null)
		{
			return false;
		}

		Feature feature = Feature.getSafe(refreshHarvestComponent.refreshRequirementsFeature);
		if (feature == null)
		{
			return false;
		}

		FeatureLootComponent lootComponent = feature.lootComponent;
		if (lootComponent == null)
		{
			return false;
		}

		ArrayList<Requirement> refreshRequirements = lootComponent.refreshRequirements;
		if (refreshRequirements == null)
		{
			return false;
		}

		// One failing requirement is enough. With two requirements where the second fails, this
		// returns true and the plant waits.
		for (Requirement requirement : refreshRequirements)
		{
			if (!requirement.check(service, null, entity, false))
			{
				return true;
			}
		}

		return false;
	}
}
