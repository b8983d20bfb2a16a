/*
 * Summons one monster, looked up by the "key" param, at a spawn location next to the acting
 * entity, and only inside a dungeon. The new monster follows its summoner, gets a short hunt time
 * and can get a calming animation. Both description methods read the same key and fall back to the
 * generic "Summon Monster" text when the monster is unknown.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.MapUtil;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

public class Summon implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("Summon", this);
	}
	
	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		EntityCreationService entityCreationService = context.entityCreationService;
		EntityPlacerService entityPlacerService = context.entityPlacerService;
		
		// A null actor or an overworld context returns false. An unknown monster or a missing
		// spawn spot further down only logs a warning and returns true.
		if (actor == null) {
			return false;
		}
		
		// No summoning outside of a dungeon
		if (context.isOverworld) {
			return false;
		}
		
		String monsterKey = params.getStr("key");
		Monster monster = MonsterBank.instance.getSafe(monsterKey);
		if (monster == null) {
			Logger.warning("Failed to summon, could not find monster with key "+monsterKey);
			return true;
		}

		MapPosition selectedPosition = MapUtil.getSpawnLocation(context, actor);
		if (selectedPosition == null) {
			Logger.warning("Failed to summon, could not find valid position for monster");
			return true;
		}
				
		// Create the entity
		Entity entitySummoned = entityCreationService.monster(monster, selectedPosition, null);
		
		// Set the entity to follow the summoner and only hunt briefly.
		if (actor.isPlayer()) {
			entitySummoned.mapBehaviorComponent.followPlayer = true;
		} else {
			entitySummoned.mapBehaviorComponent.followEntityId = actor.Id;
		}
		// Follow and hunt settings are applied before placement, so the monster enters the map
		// already configured.
		entitySummoned.monsterComponent.maxHuntTime = 4;
		
		// Place entity
		entityPlacerService.placeSimpleEntity(entitySummoned);
		
		// Add calming animation
		boolean animate = params.getBoolean("animate", false);
		// Here the animation is opt-in (default false), and a missing "calming" animation is
		// skipped silently. The animation entity is placed at the summoned monster's position and
		// size.
		if (animate) {
			AnimationContext calmingAnimation = ImageBank.instance.getAnimationSafe("calming");
			if (calmingAnimation != null) {
				Entity animationEntity = entityCreationService.createAnimation(calmingAnimation, actor, entitySummoned.getMapPosition(), entitySummoned.getMapSize());
				entityPlacerService.placeSimpleEntity(animationEntity, true);
			}
		}
		
		return true;
	}

	@Override
	public String getDescription(GameContextService context, Params params) {
		String monsterKey = params.getStr("key");
		Monster monster = MonsterBank.instance.getSafe(monsterKey);
		if (monster == null) {
			return "Summon Monster";
		}
		return "Summon " + monster.name;
	}

	@Override
	public LocalizableText getDescriptionText(GameContextService context, Params params) {
		String monsterKey = params.getStr("key");
		Monster monster = MonsterBank.instance.getSafe(monsterKey);
		if (monster == null) {
			return LocalizableText.T("Summon Monster");
		}
		// The %1$s placeholder is filled with the monster's localizable name, and a translator
		// note explains it.
		LocalizableText text = LocalizableText.T("Summon %1$s",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the kind of the monster this effect summons."),
				monster.nameText);
		return text;
	}

}
