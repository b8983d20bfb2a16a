/*
 * Heals a creature by 3 for each decay root next to it and plays a healing animation. execute
 * returns true early when the entity has no life component or is already at full health. It then
 * collects entities near its position and keeps creatures with key "decay_root" or
 * "dream_decay_root" within a line distance of 2. It heals through ModifyHealthService, posts a
 * combat message and places the animation. checkRequirements names the monsters and the animation
 * this depends on.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.LocalizationDescription.__description__;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.data.ImageBank;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapregion.MapRegionService;
import dot.render.AnimationContext;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class DuudahlHeal implements ImmediateEffectFactory, IHasRequirements {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("DuudahlHeal", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {

		EntityCreationService entityCreationService = gcs.entityCreationService;
		EntityPlacerService entityPlacerService = gcs.entityPlacerService;
		NotificationService notificationService = gcs.notificationService;
		ModifyHealthService modifyHealthService = gcs.modifyHealthService;
		MapRegionService mapRegionService = gcs.mapRegionService;

		if (entity.lifeComponent == null) {
			return true;
		}

		if (entity.lifeComponent.isFullHealth()) {
			return true;
		}

		MapPosition myPosition = entity.getMapPosition();

		// The nearby query uses 3, but the lineDistanceTo filter below narrows the roots to 2
		// tiles.
		List<Entity> nearby = mapRegionService.getNearbyEntities(myPosition, 3);
		// Try to get roots nearby
		List<Entity> nearbyRoots = nearby.stream()
				.filter(x -> x.isCreature())
				.filter(x -> "decay_root".equals(x.monsterComponent.monster.key) || "dream_decay_root".equals(x.monsterComponent.monster.key))
				.filter(x -> x.lineDistanceTo(entity) <= 2)
				.collect(Collectors.toList());

		if (nearbyRoots.isEmpty()) {
			return true;
		}

		// Three roots request 9 healing. The message reports the amount heal returns, rounded half
		// down for display, not the 9 requested.
		int healing = nearbyRoots.size() * 3;
		double actualHealed = modifyHealthService.heal(entity, healing);
		String actualHealedStr = Utils.displayRoundHalfDown(actualHealed);

		notificationService.addMessage(
				GameContextService.L("%1$s heals %2$s from nearby roots.",
						__description__("%1$s is the name of the creature, e.g. \"Duudahl\".\n\n%2$s is healing amount, e.g. \"12\".\n"),
						entity.getMonsterNameText(false), actualHealedStr),
				NotificationType.Combat
		);

		AnimationContext animation = ImageBank.instance.getAnimationSafe("healing");
		Entity animationEntity = entityCreationService.animation(animation, null, myPosition.toVector());
		// Offsets of 40 on x and 5 on y shift the animation from its tile position. It takes the
		// healed entity's spatial position before it is placed.
		animationEntity.imageRenderComponent.animationOffset.y += 5;
		animationEntity.imageRenderComponent.animationOffset.x += 40;
		animationEntity.mapSpatialComponent.overTop = true;
		animationEntity.mapSpatialComponent.position = entity.mapSpatialComponent.position;
		entityPlacerService.placeSimpleEntity(animationEntity);

		return true;
	}

	@Override
	public String getDescription(GameContextService gcs, Params params) {
		return null;
	}

	@Override
	public void checkRequirements() {
		MonsterBank.instance.checkRequirement("decay_root");
		MonsterBank.instance.checkRequirement("dream_decay_root");
		MonsterBank.instance.checkRequirement("duudahl");

		ImageBank.instance.getAnimation("healing");
	}
}
