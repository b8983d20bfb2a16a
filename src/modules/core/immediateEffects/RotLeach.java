/*
 * Heals a wounded creature for each decay root standing near it. execute exits early for entities
 * without a life component or already at full health. It then gathers nearby entities from the map
 * region service and keeps creatures whose monster key is one of the two root kinds and that lie
 * within range. It heals by the root count times a ratio. The amount actually healed is announced
 * with a healing animation, but only when the creature is nearby. checkRequirements lists the
 * monster and animation keys this effect depends on.
 */
package modules.core.immediateEffects;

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

public class RotLeach implements ImmediateEffectFactory, IHasRequirements
{
	public ImmediateEffect create() { return new ImmediateEffect("RotLeach", this); }

	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		final EntityCreationService entityCreationService = services.entityCreationService;
		final EntityPlacerService entityPlacerService = services.entityPlacerService;
		final NotificationService notificationService = services.notificationService;
		final ModifyHealthService modifyHealthService = services.modifyHealthService;
		final MapRegionService mapRegionService = services.mapRegionService;

		if ( entity.lifeComponent == null ) return true;
		if ( entity.lifeComponent.isFullHealth() ) return true;

		// The range parameter defaults to 3 tiles.
		int range = parameters.getInt("range", 3);

		MapPosition myPosition = entity.getMapPosition();
		// The region query asks for range+1 and the stream below trims by line distance, so the
		// final set is bounded by range alone.
		List<Entity> listOfOtherCreatures = mapRegionService.getNearbyEntities(myPosition, range+1);

		List<Entity> listOfDecayRoots =
			listOfOtherCreatures.stream()
				.filter(x -> x.isCreature())
				.filter(x -> "decay_root".equals(x.monsterComponent.monster.key) || "dream_decay_root".equals(x.monsterComponent.monster.key))
				.filter(x -> x.lineDistanceTo(entity) <= range)
				.collect(Collectors.toList());
		// Every exit returns true. With no roots in range there is no healing and no message.
		if ( listOfDecayRoots.isEmpty() ) return true;

		// How much is being healed:
		double healRatio = parameters.getDouble("healRatio", 3d);
		// Healing scales linearly with the root count: with the default ratio of 3 and two roots
		// in range, 6 is requested. The displayed figure is whatever heal returns, not the
		// requested amount.
		double healing = ((double) listOfDecayRoots.size()) * healRatio;
		double actualHealed = modifyHealthService.heal(entity, healing);
		String actualHealedStr = Utils.displayRoundHalfDown(actualHealed);

		// Healing has already been applied at this point; only the message and the animation
		// depend on the creature being nearby.
		if ( ! entity.isNearby() ) return true;

		notificationService.addMessage(GameContextService.L("%1$s heals %2$s from nearby roots.",
			GameContextService.LocalizationDescription.__description__(
				"%1$s is the name of the creature, e.g. \"Duudahl\".\n" +
				"\n" +
				"%2$s is healing amount, e.g. \"12\".\n"),
			entity.getMonsterNameText(false), actualHealedStr),
			NotificationType.Combat);

		AnimationContext animationContext = ImageBank.instance.getAnimationSafe("healing");
		// The animation is marked overTop and moved onto the creature's own spatial position
		// before it is placed.
		Entity animationEntity = entityCreationService.animation(animationContext, null, myPosition.toVector());
		animationEntity.mapSpatialComponent.overTop = true;
		animationEntity.mapSpatialComponent.position = entity.mapSpatialComponent.position;
		entityPlacerService.placeSimpleEntity(animationEntity);

		return true;
	}

	public String getDescription(GameContextService services, Params parameters) { return null; }

	@Override
	public void checkRequirements()
	{
		MonsterBank.instance.checkRequirement("decay_root");
		MonsterBank.instance.checkRequirement("dream_decay_root");
		MonsterBank.instance.checkRequirement("duudahl");
		ImageBank.instance.getAnimation("healing");
	}
}
