/*
 * Spawns decay_root monsters where gremlins die in gremlin-owned zones. subscribe joins the event
 * bus only when the zone's owningAlignment is gremlin and orb_choose_destroy is not set.
 * consumeEvent checks that flag again for each death, keeps only eight gremlin monster keys, and
 * skips ethereal or illusion creatures. Each death that passes adds to a gremlins_killed flag
 * stored as text. The second such kill always spawns a root, and each later kill spawns one on a
 * 0.25 roll.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.events.EntityDiedEvent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceGremlinDecayRoot implements IConsumes<EntityDiedEvent>, ISubscribes, IHasRequirements {

	private static final long serialVersionUID = -3512422226832124775L;
	/**
	 * Gives access to the zone, the flags and the status, creation and placement services used by
	 * every method.
	 */
	private GameContextService service;
	
	public PlaceGremlinDecayRoot(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final MapZone zone = service.currentZone;
		// A null owningAlignment fails equals here, so nothing subscribes.
		if (!"gremlin".equals(zone.owningAlignment)) return;
		if (service.hasFlag("orb_choose_destroy")) return;
		EventBus.subscribe(EntityDiedEvent.class, this);
	}

	@Override
	public void consumeEvent(EntityDiedEvent event) {
		Entity entity = event.entity;
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		final CreatureComponent creatureComponent = entity.monsterComponent;
		if (creatureComponent == null) return;
		// Checked again for each death, so a flag set after subscribing still stops spawns and
		// counting.
		if (service.hasFlag("orb_choose_destroy")) return;
		final Monster monster = creatureComponent.monster;
		final String monsterKey = monster.key;
		// These keys must match the gremlin keys checked in checkRequirements.
		final ArrayList<String> allowedList = new ArrayList<String>();
		allowedList.add("gremlin_grunt");
		allowedList.add("gremlin_flinger");
		allowedList.add("gremlin_experimenter");
		allowedList.add("gremlin_shaman");
		allowedList.add("gremlin_shaman_elder");
		allowedList.add("gremlin_brute");
		allowedList.add("vile_gremlin");
		allowedList.add("gremlin_sergeant");
		if (!allowedList.contains(monsterKey)) return;
		// Ethereal or illusion gremlins neither raise the count nor spawn a root.
		final boolean isEthereal = statusEffectsService.hasStatusEffect(entity, "ethereal");
		if (isEthereal) return;
		final ActiveStatusEffect illusion = statusEffectsService.getFirstByKey(entity, "illusion");
		if (illusion != null) return;
		
		// we've passed preliminary checks
		final String gremlinsKilledKey = "gremlins_killed";
		// A missing or unparsable flag counts as 0. The value is written back through string
		// concatenation of a double, so it is stored as text such as 1.0.
		double killCount = Utils.parseDouble(service.getFlag(gremlinsKilledKey),0);
		killCount += 1;
		service.setFlag(gremlinsKilledKey, ""+killCount);
		
		int waitKills = 2;
		// Example: the first kill gives 1.0, which is below 2, so nothing spawns. The second gives
		// 2.0 and always spawns. From the third on, each kill spawns on a 25% roll.
		if (killCount < waitKills) return;
		
		if (killCount == waitKills) {
			// spawn the decay root regardless of the roll
			spawnDecayRoot(entity);	
			return;
		}
		if (Utils.roll(0.25)) {
			spawnDecayRoot(entity);
			return;
		}
	}

	/**
	 * Creates the root at the dying entity's map position and then hands it to the placer service.
	 */
	private void spawnDecayRoot(Entity dyingEntity) {
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		final EntityCreationService entityCreationService = service.entityCreationService;
		final Monster decayRoot = MonsterBank.instance.get("decay_root");
		final MapPosition position = dyingEntity.getMapPosition();
		final Entity decayRootEntity = entityCreationService.monster(decayRoot, position, null);
		entityPlacerService.placeSimpleEntity(decayRootEntity);
	}

	/**
	 * Checks the decay root and each of the eight gremlin keys that consumeEvent accepts.
	 */
	@Override
	public void checkRequirements() {
		MonsterBank.instance.checkRequirement("decay_root");
		MonsterBank.instance.checkRequirement("gremlin_grunt");
		MonsterBank.instance.checkRequirement("gremlin_flinger");
		MonsterBank.instance.checkRequirement("gremlin_experimenter");
		MonsterBank.instance.checkRequirement("gremlin_shaman");
		MonsterBank.instance.checkRequirement("gremlin_shaman_elder");
		MonsterBank.instance.checkRequirement("gremlin_brute");
		MonsterBank.instance.checkRequirement("vile_gremlin");
		MonsterBank.instance.checkRequirement("gremlin_sergeant");
	}
}
