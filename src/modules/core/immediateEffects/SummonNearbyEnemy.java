/*
 * Makes disturbed dungeon furniture near the actor release monsters. It gathers torches and
 * braziers plus unopened urns and sarcophagi within line distance 3, shuffles them and puts the
 * actor first. It then walks the list until a random 1 to 3 monsters have spawned. Every visited
 * entry is flagged NoUndeadSpawning, which both the actor check and the furniture filters exclude,
 * so nothing spawns twice. A sound plays when at least one monster appeared.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.MapUtil;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.graphics.SpriteImage;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SummonNearbyEnemy implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("summon_nearby_enemy", this);
	}

	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		EntityCreationService entityCreationService = context.entityCreationService;
		EntityPlacerService entityPlacerService = context.entityPlacerService;
		MapRegionService mapRegionService = context.mapRegionService;
		SoundService soundService = context.soundService;
		Entity player = context.player;

		int DISTURB_RANGE = 3;
		String SPAWNED = "NoUndeadSpawning";

		// An already flagged actor ends the effect at once, so the same actor triggers spawning
		// only once.
		if (actor.flag != null && actor.flag.equals(SPAWNED)) {
			return true;
		}

		// The region query is narrowed below by an explicit lineDistanceTo filter, so only
		// entities within 3 by that measure count.
		List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(actor.getMapPosition(), DISTURB_RANGE);

		// Get nearby torches
		List<Entity> nearbyTorches = nearbyEntities.stream()
				.filter(x -> x.containsLootComponent == null)
				.filter(x -> x.lineDistanceTo(actor) <= DISTURB_RANGE)
				.filter(x -> x.flag == null || !x.flag.equals(SPAWNED))
				.filter(x -> x.getName().equalsIgnoreCase("torch") || x.getName().equalsIgnoreCase("brazier"))
				.collect(Collectors.toList());

		// Get nearby urns
		List<Entity> nearbyUrns = nearbyEntities.stream()
				.filter(x -> x.containsLootComponent != null)
				.filter(x -> !x.containsLootComponent.isOpened)
				.filter(x -> x.lineDistanceTo(actor) <= DISTURB_RANGE)
				.filter(x -> x.flag == null || !x.flag.equals(SPAWNED))
				.filter(x -> x.getName().equalsIgnoreCase("urn"))
				.collect(Collectors.toList());

		// Get nearby sarcophagi
		List<Entity> nearbySarcophagi = nearbyEntities.stream()
				.filter(x -> x.containsLootComponent != null)
				.filter(x -> !x.containsLootComponent.isOpened)
				.filter(x -> x.lineDistanceTo(actor) <= DISTURB_RANGE)
				.filter(x -> x.flag == null || !x.flag.equals(SPAWNED))
				.filter(x -> x.getName().equalsIgnoreCase("sarcophagus"))
				.collect(Collectors.toList());

		// Package all up into a list of spawners
		ArrayList<Entity> nearbySpawners = new ArrayList<Entity>();
		nearbySpawners.addAll(nearbyTorches);
		nearbySpawners.addAll(nearbyUrns);
		nearbySpawners.addAll(nearbySarcophagi);

		// Shuffle the spawners
		Utils.shuffle(nearbySpawners);

		// Put the actor at the front in case they have no nearby spawners
		nearbySpawners.add(0, actor);

		// Enemies will spawn from the spawners, up to a random maximum.
		int i = 1;
		// i is spawned monsters plus one, so the loop stops once i exceeds maxSpawn. For example,
		// with maxSpawn 2 it stops after the second spawn.
		int maxSpawn = Utils.randInt(1, 3);
		for (Entity spawningFurniture : nearbySpawners) {
			if(i > maxSpawn) break;
			// The flag is set before the roll, so a spawner that is skipped is still used up.
			spawningFurniture.flag = SPAWNED;
			// A spawner is skipped whenever Utils.roll(.75) comes up true.
			if(Utils.roll(.75)) continue;
			Monster monster = selectMonster(spawningFurniture);
			if (monster == null) continue;

			// A loot container that spawns is marked opened and, if its feature has an open-state
			// image, switched to it with its animation removed.
			if ( spawningFurniture.containsLootComponent != null ) {
				spawningFurniture.containsLootComponent.isOpened = true;
				FeatureComponent featureComponent = spawningFurniture.featureComponent;
				if(featureComponent!=null) {
					SpriteImage openStateImage = featureComponent.feature.openStateImage;
					if(openStateImage!=null) {
						spawningFurniture.imageRenderComponent.setImage(openStateImage);
						spawningFurniture.animationRenderComponent = null;
					}
				}
			}

			// The spawner borrows the player's alignment only for the spawn-location lookup. It is
			// set to null right after, whatever it held before.
			spawningFurniture.alignmentComponent = player.alignmentComponent;
			MapPosition selectedPosition = MapUtil.getSpawnLocation(context, spawningFurniture, 2);
			spawningFurniture.alignmentComponent = null;

			// A missing spawn spot ends the whole loop, not just this spawner.
			if (selectedPosition == null) {
				break;
			}
			Entity creature = entityCreationService.monster(monster, selectedPosition, null);
			entityPlacerService.placeSimpleEntity(creature);
			i++;
		}

		// i above 1 means at least one monster was placed.
		if(i > 1 ) {
			soundService.playSound("ravager_attacked_2");
		}

		return true;
	}

	/**
	 * Picks a monster from the spawner's lowercased name and a roll from 1 to 100. A sarcophagus
	 * gives undead_zombie on 1-45, undead_zombie_armor on 46-90 and otherwise one of three lich
	 * keys drawn evenly. An urn gives undead_skeleton on 1-48, undead_skeleton_bow on 49-94 and
	 * otherwise a lich. Any name containing "torch" gives spiritfire_elemental, and other names
	 * get null.
	 */
	private Monster selectMonster(Entity spawningFurniture) {
		int which = Utils.randInt(1,100);
		String furnitureName = spawningFurniture.getName().toLowerCase();
	    if(furnitureName.equals("sarcophagus")) {
	        if(which <= 45) return MonsterBank.instance.get("undead_zombie");
	        if(which <= 90) return MonsterBank.instance.get("undead_zombie_armor");
	        switch(Utils.randInt(1, 3)){
	            case 1: return MonsterBank.instance.get("undead_lich_green");
	            case 2: return MonsterBank.instance.get("undead_lich_orange");
	            case 3: return MonsterBank.instance.get("undead_lich_red");
	        }
	    }
		if(furnitureName.equals("urn")) {
			if(which <= 48) return MonsterBank.instance.get("undead_skeleton");
			if(which <= 94) return MonsterBank.instance.get("undead_skeleton_bow");
			switch(Utils.randInt(1, 3)){
				case 1: return MonsterBank.instance.get("undead_lich_green");
				case 2: return MonsterBank.instance.get("undead_lich_orange");
				case 3: return MonsterBank.instance.get("undead_lich_red");
			}
		}
		if(furnitureName.contains("torch")) {
			return MonsterBank.instance.get("spiritfire_elemental");
		}
		return null;
	}

	@Override
	public String getDescription(GameContextService context, Params params) {
		return null;
	}
}
