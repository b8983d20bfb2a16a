/*
 * Spawns a random number of monsters of one kind around the actor or around its closest visible
 * enemy, with every setting taken from params with defaults. Before spawning, it counts monsters
 * of that same definition within 30 of the actor and stops if the cap is already reached. Each
 * spawned creature is placed and marked as already alerted. It can also get a status effect
 * applied by itself, a calming animation and overhead text.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.StatusEffectDefinition;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.AggressionAlertService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.MapUtil;
import dot.mapregion.MapRegionService;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

public class SummonNearby implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("summon_nearby", this);
	}

	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		EntityPlacerService entityPlacerService = context.entityPlacerService;
		EntityCreationService entityCreationService = context.entityCreationService;
		MapRegionService mapRegionService = context.mapRegionService;
		StatusEffectsService statusEffectsService = context.statusEffectsService;
        OverheadTextService overheadTextService = context.overheadTextService;
        AggressionAlertService aggressionAlertService = context.aggressionAlertService;

		// Defaults: monster key "rat", amount "1", cap 10, distance 3, centred on "self",
		// animation on, and no overhead text or status effect.
		String monsterStr = params.getStr("monster", "rat");
		String         amountStr = params.getStr("amount", "1");
		int            maxSummoned = params.getInt("maximum", 10);
		int            distance = params.getInt("distance", 3);
		String         center = params.getStr("center", "self");
		String         overheadText= params.getStr("overheadText", null);
		String         statusEffectKey = params.getStr("statusEffect", null);
		boolean        animate = params.getBoolean("animate", true);
		StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe(statusEffectKey);
		
		// The amount string is read as a range through StringUtils, and one value between its
		// minimum and maximum is drawn with Utils.randInt.
		int minimum = StringUtils.getMinimum(amountStr);
		int maximum = StringUtils.getMaximum(amountStr);
		int amount = Utils.randInt(minimum, maximum);
		
		// Determine which monster to summon
		Monster monster = MonsterBank.instance.getSafe(monsterStr);
		if (monster == null) {
			Logger.information("Monster type "+monsterStr+" could not be found");
			return true;
		}
		
		// determine how many of this monster type exist nearby
		long exists = mapRegionService.getNearbyEntities(actor.getMapPosition(), 30).stream()
				.filter(x -> x.monsterComponent != null)
				.filter(x -> x.monsterComponent.monster == monster)
				.count();
		// A cap of -1 disables the check. Otherwise the cap is tested once against existing
		// monsters only, so 9 existing with a cap of 10 still lets a full roll of 5 spawn.
		if (maxSummoned != -1) {
			if (exists >= maxSummoned) {
				return true;
			}
		}
		AnimationContext calmingAnimation = ImageBank.instance.getAnimationSafe("calming");

		Entity centerEntity = actor;
		// With center "target" and no visible enemy, spawning falls back to around the actor.
		if (StringUtils.isEqual(center, "target")) {
			Entity closestVisibleEnemy = actor.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestVisibleEnemy != null) {
				centerEntity = closestVisibleEnemy;
			}
		}
		
		for (int x = 0; x < amount; x++) {
			MapPosition selectedPosition = MapUtil.getSpawnLocation(context, centerEntity, distance);
			// A missing spawn spot skips only that creature, so fewer than the drawn amount may
			// appear.
			if (selectedPosition == null) {
				continue;
			}
			Entity creature = entityCreationService.monster(monster, selectedPosition, null);
			entityPlacerService.placeSimpleEntity(creature);
			aggressionAlertService.setAsAlreadyAlerted(creature);
			
			if (statusEffect != null) {
				statusEffectsService.applyEffectsFromDefinition(creature, creature, statusEffect);
			}
			
			if (animate && calmingAnimation != null) {
				// The animation is created with the actor as its source but positioned on the new
				// creature.
				Entity animationEntity = entityCreationService.createAnimation(calmingAnimation, actor, creature.getMapPosition(), creature.getMapSize());
				entityPlacerService.placeSimpleEntity(animationEntity, true);
			}
			if (overheadText != null) {
				overheadTextService.createOverheadText(creature, overheadText);
			}
		}
		
		return true;
	}

	@Override
	public String getDescription(GameContextService context, Params params) {
		return null;
	}
}
