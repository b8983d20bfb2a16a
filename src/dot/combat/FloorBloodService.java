/*
 * Spreads and wipes blood stains on floor tiles. addCombatBlood first runs shouldBleed, which
 * checks the map, the entity and several random rolls, and then calls addBlood. addBlood either
 * places a new stain entity at stage 1 or raises the level of the stain already on the tile, up to
 * 5. decreaseBlood lowers a stain's level and can remove the entity once the level reaches zero or
 * less. Every level change ends in refreshBloodRenderer, which swaps the sprite to the
 * "blood_stage" feature for the current level.
 */
package dot.combat;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.BloodComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.List;

public class FloorBloodService {

	private final GameContextService service;

	public FloorBloodService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Entry point for hits: a failed bleed check returns before addBlood, so the tile is left
	 * unchanged.
	 */
	public void addCombatBlood(Entity entity) {
		boolean shouldBleed = shouldBleed(entity);
		if (!shouldBleed) {
			return;
		}

		addBlood(entity);
	}

	/**
	 * Bypasses shouldBleed, so callers can stain a tile regardless of resistances or status
	 * effects. It still refuses underground entities and monsters tagged "null".
	 */
	public void addBlood(Entity entity) {
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		MapRegionService mapRegionService = service.mapRegionService;
		EntityCreationService entityCreationService = service.entityCreationService;

		if (entity.mapSpatialComponent.isUnderGround) {
			return;
		}

		boolean isNull = false;
		if (entity.monsterComponent != null) {
			isNull = entity.monsterComponent.monster.tags.contains("null");
			if (isNull) {
				return;
			}
		}

		MapPosition position = entity.getMapPosition();

		List<Entity> tileEntities = mapRegionService.getEntitiesAtPosition(position);

		Entity bloodEntity = null;
		// Only the first entity carrying a blood component is reused, so further bleeding on a
		// tile thickens one stain rather than stacking new ones.
		for (Entity tileEntity : tileEntities) {
			if (tileEntity.bloodComponent != null) {
				bloodEntity = tileEntity;
				break;
			}
		}

		if (bloodEntity == null) {

			// A new stain is built with the stage-1 feature, which is why this branch returns
			// before refreshBloodRenderer.
			Feature feature = getBloodFeature(1);

			bloodEntity = entityCreationService.blood(position, feature);
			entityPlacerService.placeSimpleEntity(bloodEntity);

			return;
		}

		// The level caps at 5, the highest stage with a feature key. At the cap the refresh below
		// still runs and simply re-applies the stage-5 sprite.
		if (bloodEntity.bloodComponent.bloodLevel < 5) {
			bloodEntity.bloodComponent.bloodLevel++;
		}

		refreshBloodRenderer(bloodEntity);
	}

	private void refreshBloodRenderer(Entity bloodEntity) {
		EntityCreationService entityCreationService = service.entityCreationService;

		BloodComponent bloodComponent = bloodEntity.bloodComponent;
		// Only levels 1 to 5 swap the feature. A level at or below 0 leaves the
		// current sprite in place.
		if (bloodComponent.bloodLevel <= 5 && bloodComponent.bloodLevel > 0) {
			String featureKey = getBloodFeatureKey(bloodComponent.bloodLevel);
			entityCreationService.swapFeature(bloodEntity, featureKey);
			return;
		}
	}

	public Feature getBloodFeature(int bloodLevel) {
		String featureKey = getBloodFeatureKey(bloodLevel);
		return Feature.getSafe(featureKey);
	}

	/**
	 * Maps levels 1 to 5 to "blood_stage1" through "blood_stage5". Any other level, such as 0 or
	 * 6, gives null.
	 */
	public String getBloodFeatureKey(int bloodLevel) {
		if (bloodLevel < 1 || bloodLevel > 5) {
			return null;
		}

		return "blood_stage" + bloodLevel;
	}

	/**
	 * Should this entity bleed now? Checks the entity's qualities and rolls
	 * against its resistances and protection.
	 *
	 * @param entity The entity.
	 * @return Whether this entity bleeds.
	 */
	private boolean shouldBleed(Entity entity) {
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		// The checks return false as soon as one applies. An entity with no stats component bleeds
		// once it passes the map, monster and cannotBleed checks, before any roll is made.
		if (service.isOverworld) {
			return false;
		}

		{ // cannot bleed in walls
			MapPosition position = entity.getMapPosition();

			if (service.activeMap.isBlocked(position.x, position.y)) {
				return false;
			}
		}

		if (!entity.isPlayer()) {
			CreatureComponent creature = entity.monsterComponent;

			if (entity.monsterComponent == null) {
				return false;
			}
		}

		if (entity.monsterComponent != null) {
			if (entity.monsterComponent.monster.cannotBleed) {
				return false;
			}
		}

		StatsComponent stats = entity.statsComponent;
		if (stats == null) {
			return true;
		}

		double bleedResist = stats.getTotal(DefinedStatModifiers.BleedResist);

		// A bleed resist of 1 or more grants immunity without a roll. Lower values are passed to
		// Utils.roll as the chance to resist.
		if (bleedResist >= 1) {
			return false;
		}

		boolean didResist = Utils.roll(bleedResist);
		if (didResist) {
			return false;
		}

		{
			double physicalResist = stats.getTotal(DefinedStatModifiers.PhysicalResist);
			didResist = Utils.roll(physicalResist);
			if (didResist) {
				return false;
			}
		}

		{
			double protection = stats.getTotal(DefinedStatModifiers.Protection);

			// Higher protection makes more of the 1 to 30 draws fall below it and so blocks
			// bleeding more often.
			if (Utils.randInt(1, 30) < protection) {
				return false;
			}
		}

		{ // ethereal entities never bleed
			// The status effect checks come after the rolls, so an ethereal or illusion entity
			// still draws the random numbers above before being refused.
			ActiveStatusEffect ethereal = statusEffectsService.getFirstByKey(entity, "ethereal");
			if (ethereal != null) {
				return false;
			}
		}

		// illusions never bleed
		{
			ActiveStatusEffect illusion = statusEffectsService.getFirstByKey(entity, "illusion");
			if (illusion != null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true when the stain is used up, meaning its level is zero or less. For example,
	 * level 3 lowered by 5 becomes -2 and returns true. With doRemove false the entity stays on
	 * the map at that level and its sprite is not refreshed. An entity without a blood component
	 * returns false and is left untouched.
	 */
	public boolean decreaseBlood(Entity entity, int decrease, boolean doRemove) {
		EntityPlacerService entityPlacerService = service.entityPlacerService;

		BloodComponent bloodComponent = entity.bloodComponent;
		if (bloodComponent == null) {
			return false;
		}

		bloodComponent.bloodLevel -= decrease;

		if (bloodComponent.bloodLevel <= 0) {

			if (doRemove) {
				entityPlacerService.removeEntity(entity);
			}

			return true;
		}

		refreshBloodRenderer(entity);

		return false;
	}

	/**
	 * Wipes one level and removes the stain entity when it runs out.
	 */
	public void decreaseBlood(Entity entity) {
		decreaseBlood(entity, 1, true);
	}

}
