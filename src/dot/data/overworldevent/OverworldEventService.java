/*
 * Decides, each time the player moves on the overworld, whether an event interrupts travel, and if
 * one does, sends the player into a dungeon for it. checkForMapEvents first reacts to a battle,
 * army agent or monster on the player's tile. Otherwise it rolls against the danger from
 * getDangerLevel and draws a faction or wilderness event from OverworldEventBank by weighted
 * random choice. Every event path ends in enterDungeon, which packs the event's text, immediate
 * effects and exit actions into DungeonEntryDetails and starts a fade transition. lastEventTurn is
 * shared state: it counts up on each check, resets when a random event fires, scales the danger
 * and is saved through Saveable.
 */
package dot.data.overworldevent;

import dot.GameContextService;
import dot.Logger;
import dot.Saveable;
import dot.controls.HighlightPathService;
import dot.controls.PlayerMovementService;
import dot.data.MapZone;
import dot.data.map.ZoneCache;
import dot.data.monsters.Monster;
import dot.data.overworld.OverworldLocation;
import dot.data.overworldevent.battle.PrepareForArmyBattleCommand;
import dot.data.overworldevent.battle.PrepareForSettlementBattleCommand;
import dot.data.overworldevent.battle.UpdateZoneAfterArmyBattleCommand;
import dot.data.overworldevent.battle.UpdateZoneAfterSettlementBattleCommand;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.OverworldAgentComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.engine.component.StatsComponent;
import dot.factions.Faction;
import dot.factions.FactionArmyUnitGroup;
import dot.factions.FactionBank;
import dot.factions.FactionTile;
import dot.gamestate.GameStateService;
import dot.gamestate.transition.blackout.DungeonEntryFadeDetails;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.OverworldMovementService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.loading.xml.overworldEvents.OverworldEventBank;
import dot.services.data.GlobalDataService;
import dot.sound.MusicService;
import dot.sound.SoundService;
import dot.tilemap.FloorStyle;

import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OverworldEventService implements Saveable {
	private final GameContextService service;
	/**
	 * Filled on the first non-road danger query from FactionBank.toArray() and indexed directly by
	 * a tile's leading faction id. It is only assigned while null, so it is not refreshed
	 * afterwards.
	 */
	private Faction[] factionCacheById;

	/**
	 * Number of checks since the last random faction or wilderness event. getDangerLevel turns it
	 * into up to 0.40 extra danger multiplier, capped at 10 turns, and it is persisted under
	 * "last_event_turn".
	 */
	public int lastEventTurn;

	public OverworldEventService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Returns true when something started a dungeon transition this check, and false when travel
	 * continues undisturbed.
	 */
	public boolean checkForMapEvents() {
		HighlightPathService highlightPathService = service.highlightPathService;
		PlayerMovementService playerMovementService = service.playerMovementService;
		OverworldMovementService overworldMovementService = service.overworldMovementService;
		Entity player = service.player;

		// A dead player or a non-overworld zone exits before the counter moves, so those turns do
		// not count toward lastEventTurn.
		if(service.player.isDead())
			return false;

		if (!service.isOverworld)
			return false;

		// Incremented before the danger is computed, so the first check after an event sees
		// lastEventTurn 1, which contributes min(1 - 1, 10) / 10 = 0 to the multiplier.
		lastEventTurn ++;

		// check to see if the player is on the map, and there is an agent or battle active in the region
		MapPosition playerPosition = service.player.getMapPosition();
		List<Entity> entities = service.mapRegionService.getEntitiesAtPosition(playerPosition.x, playerPosition.y);

		// For each entity, a battle is tested before an agent, and an agent before a monster, and
		// the first match ends the method. Tile occupants therefore always take priority over
		// random events.
		for (Entity entity: entities) {
			if (entity.overworldBattleComponent != null ) {
				playerMoveIntoExistingBattle(playerPosition, entity);
				return true;
			}
			if (entity.overworldAgentComponent != null ) {
				playerMoveIntoAgent(playerPosition, entity);
				return true;
			}
			if (entity.monsterComponent != null) {
				behemothAttack(playerPosition, entity);
				return true;
			}
		}

		// which faction is most dangerous, and how dangerous?
		DangerInfo dangerInfo = getDangerLevel(playerPosition.x, playerPosition.y, false);
		// Roads with no stat-based danger return a DangerInfo untouched by getDangerLevel, and
		// zero or negative danger never triggers an event.
		if (dangerInfo.totalDanger <= 0)
			return false;

		// Danger is treated as a percentage: a total danger of 25 gives a 0.25 chance passed to
		// Utils.roll.
		double odds = dangerInfo.totalDanger /100.0;

		if(!Utils.roll(odds))
			return false;

		// The highlighted path and the queued movement are cleared once the roll succeeds, even if
		// the tile then turns out not to be wilderness and no event follows.
		highlightPathService.clearHighlightPath();
		playerMovementService.clearPath();

		Entity location = overworldMovementService.getLocationAtTile(playerPosition, true);
		OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;
		if (!overworldLocation.isWilderness)
			return false;

		// decide if this will be Faction Or Wilderness
		double factionPercent = dangerInfo.factionPercent;
		// factionPercent is influence / 100 * 0.777, so 50 influence gives about a 39% chance of a
		// faction event and 61% of a wilderness event. On a tile with no leading faction the
		// percent stays at the DangerInfo default.
		if (Utils.roll(factionPercent)) {
			return factionEvent(overworldLocation, dangerInfo);
		}
		else {
			return wildernessEvent(overworldLocation, dangerInfo);
		}
	}

	/**
	 * Starts an army battle triggered by the agent rather than by the player, using the player's
	 * current tile as the dungeon location.
	 */
	public void agentAttackPlayer(Entity entity) {
		OverworldMovementService overworldMovementService = service.overworldMovementService;
		Entity player = service.player;
		OverworldAgentComponent agent = entity.overworldAgentComponent;
		if (agent == null)
			return;

		MapPosition position = player.getMapPosition();

		Entity location = overworldMovementService.getLocationAtTile(position, true);
		OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;

		OverworldEvent joinArmyEvent = new OverworldEvent();
		joinArmyEvent.text = LocalizableText.T("You are attacked by %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the name of the attacking entity, e.g. \"Barren Outcasts\"."), entity.getNameText());

		// The exit action is keyed by the agent entity's Id so the overworld zone can be updated
		// for that army once the player leaves the dungeon.
		ICommand updateOverworld = new UpdateZoneAfterArmyBattleCommand(entity.Id);
		joinArmyEvent.oneTimeExitActions.add(updateOverworld);

		// Marked before the transition starts, and PrepareForArmyBattleCommand then runs as the
		// one-time entry action.
		agent.armySpawned = true;
		ICommand prepareForArmyBattleCommand = new PrepareForArmyBattleCommand(entity.Id);
		enterDungeon(overworldLocation, joinArmyEvent, prepareForArmyBattleCommand, "bandit_militia_alert");
	}

	private void playerMoveIntoAgent(MapPosition playerPosition, Entity entity) {
		OverworldMovementService overworldMovementService = service.overworldMovementService;
		OverworldAgentComponent agent = entity.overworldAgentComponent;
		if (agent == null)
			return;

		Entity location = overworldMovementService.getLocationAtTile(playerPosition, true);
		OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;

		OverworldEvent joinArmyEvent = new OverworldEvent();
		joinArmyEvent.text = LocalizableText.T("You attack the army!");

		ICommand updateOverworld = new UpdateZoneAfterArmyBattleCommand(entity.Id);
		joinArmyEvent.oneTimeExitActions.add(updateOverworld);

		agent.armySpawned = true;
		ICommand prepareForArmyBattleCommand = new PrepareForArmyBattleCommand(entity.Id);
		enterDungeon(overworldLocation, joinArmyEvent, prepareForArmyBattleCommand, "bandit_militia_alert");
	}

	/**
	 * Public counterpart of playerMoveIntoExistingBattle. It always uses the player's current
	 * position for army battles instead of a passed-in one.
	 */
	public void playerEnterBattle(Entity battleEntity) {

		OverworldBattleComponent component = battleEntity.overworldBattleComponent;
		if (component == null)
			return;

		// A battle with no battlingLocation is fought at the player's tile as an army battle.
		// Otherwise it takes place inside the besieged location.
		Entity battlingLocation = component.battlingLocation;
		if  (battlingLocation == null) {
			playerJoinArmyBattle(service.player.getMapPosition(), battleEntity);
			return;
		}

		// need to unpack the battle
		playerJoinSettlementBattle(battlingLocation, battleEntity);
	}

	private void playerMoveIntoExistingBattle(MapPosition playerPosition, Entity entity) {
		OverworldBattleComponent component = entity.overworldBattleComponent;
		if (component == null)
			return;

		Entity battlingLocation = component.battlingLocation;
		if  (battlingLocation == null) {
			playerJoinArmyBattle(playerPosition, entity);
			return;
		}

		// need to unpack the battle
		playerJoinSettlementBattle(battlingLocation, entity);
	}

	private void playerJoinSettlementBattle(Entity battlingLocation, Entity entity) {
		// The dungeon is the battling location's, not the one under the player, so joining from a
		// neighbouring tile still enters the settlement.
		OverworldLocation overworldLocation = battlingLocation.overworldLocationComponent.overworldLocation;
		OverworldBattleComponent component = entity.overworldBattleComponent;

		OverworldEvent joinArmyEvent = new OverworldEvent();
		joinArmyEvent.text = LocalizableText.T("You join the battle!");

		ICommand updateOverworld = new UpdateZoneAfterSettlementBattleCommand(entity.Id);
		joinArmyEvent.oneTimeExitActions.add(updateOverworld);

		// only spawn the battle's units the first time it is joined
		if (component.alreadySpawned) {
			// With no entry command, the units spawned on the first join are not placed again.
			enterDungeon(overworldLocation, joinArmyEvent, null, "bandit_militia_alert");
		}
		else {
			component.alreadySpawned = true;
			ICommand prepareSettlementForBattle = new PrepareForSettlementBattleCommand(entity.Id);
			enterDungeon(overworldLocation, joinArmyEvent, prepareSettlementForBattle, "bandit_militia_alert");
		}
	}

	private void playerJoinArmyBattle(MapPosition playerPosition, Entity entity) {
		OverworldMovementService overworldMovementService = service.overworldMovementService;
		OverworldBattleComponent component = entity.overworldBattleComponent;

		// Unlike the settlement case, the battle is fought in the location under the player.
		Entity location = overworldMovementService.getLocationAtTile(playerPosition, true);
		OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;

		OverworldEvent joinArmyEvent = new OverworldEvent();
		joinArmyEvent.text = LocalizableText.T("You join the battle!");

		ICommand updateOverworld = new UpdateZoneAfterArmyBattleCommand(entity.Id);
		joinArmyEvent.oneTimeExitActions.add(updateOverworld);

		// only spawn the battle's units the first time it is joined
		if (component.alreadySpawned) {
			enterDungeon(overworldLocation, joinArmyEvent, null, "bandit_militia_alert");
		}
		else {
			component.alreadySpawned = true;
			ICommand prepareSettlementForBattle = new PrepareForArmyBattleCommand(entity.Id);
			enterDungeon(overworldLocation, joinArmyEvent, prepareSettlementForBattle, "bandit_militia_alert");
		}
	}

	private void addSpawnForOverworldAgentUnits(OverworldAgentComponent agent, OverworldEvent joinArmyEvent) {
		ImmediateEffect placeMonsterEffect = ImmediateEffectBank.instance.get("place_nearby_monster");

		for (FactionArmyUnitGroup unitGroup : agent.unitGroups) {
			Params params = new Params();
			params.add("type", unitGroup.monsterKey);
			params.add("amount", "" + unitGroup.count);
			params.add("distance", "6");
			params.add("event_reference" , unitGroup.referenceId);
			params.add("outside_only", "true");

			ImmediateEffectReference reference = new ImmediateEffectReference();
			reference.params = params;
			reference.type = placeMonsterEffect;
			joinArmyEvent.immediateEffects.add(reference);
		}
	}

	/**
	 * Only the overworld lamassu monster triggers an attack here. Any other monster on the tile
	 * makes checkForMapEvents return true without entering a dungeon.
	 */
	private void behemothAttack(MapPosition playerPosition, Entity entity) {

		CreatureComponent creatureComponent = entity.monsterComponent;
		if(creatureComponent == null)
			return;

		Monster monster = creatureComponent.monster;
		if (!StringUtils.isEqual(monster.key, "overworld_lamassu"))
			return;

		Entity location = service.overworldMovementService.getLocationAtTile(playerPosition, true);
		OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;

		OverworldEvent behemothAttack = new OverworldEvent();
		behemothAttack.text = LocalizableText.T("You are attacked by %1$s!", GameContextService.LocalizationDescription.__description__("%1$s is the name of the creature, e.g. \"Lamassu\"."), entity.monsterComponent.monster.nameText);

		ImmediateEffect immediateEffect = ImmediateEffectBank.instance.get("place_nearby_monster");
		Params params = new Params();
		// Places one "lamassu" within distance 6 of the player inside the event dungeon.
		params.add("type", "lamassu");
		params.add("amount", "1");
		params.add("distance", "6");
		// remove_on_leave removes the spawned creature when the player leaves.
		// remove_behemoth_on_death carries the overworld entity's Id so that entity can be removed
		// if the creature dies.
		params.add("remove_on_leave", "true");
		params.add("remove_behemoth_on_death" , entity.Id);
		ImmediateEffectReference reference = new ImmediateEffectReference();
		reference.params = params;
		reference.type = immediateEffect;
		behemothAttack.immediateEffects.add(reference);

		// Uses the three-argument overload, so the sound is "event_alert" rather than the battle
		// alert.
		enterDungeon(overworldLocation, behemothAttack, null);
	}

	/**
	 * Returns false when the faction cannot be found, an ambush is avoided or no event can be
	 * drawn. In each of these cases lastEventTurn is left as it is.
	 */
	private boolean factionEvent(OverworldLocation overworldLocation, DangerInfo dangerInfo) {
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		StatsComponent statsComponent = player.statsComponent;

		String biome = getCurrentBiome(overworldLocation);

		// Linear search of all factions for the id chosen by getDangerLevel. An unknown id simply
		// cancels the event.
		Faction faction = FactionBank.instance.items.values().stream().filter(x -> x.id == dangerInfo.factionId).findFirst().orElse(null);
		if (faction  == null)
			return false;

		// Gremlin Safety
		if (faction.key.equals("gremlin")) {
			double safety = statsComponent.getTotal("OverworldGremlinSafety");
			if (Utils.roll(safety)) {
				// The safety stat is a fraction, shown as a whole percentage: 0.35 avoidance
				// prints "35%".
				notificationService.addMessage(GameContextService.L("Successfully avoided a Gremlin ambush (%1$s%% avoidance).", GameContextService.LocalizationDescription.__description__("%1$s is the chance in percents, e.g. \"50\"."), (int)(safety*100)), NotificationType.Standard);
				return false;
			}
		}
		// Bandit Safety
		if (faction.key.equals("bandit") || faction.key.equals("blackwood_marauders")) {
			// One bandit safety stat covers both the "bandit" and the "blackwood_marauders"
			// factions.
			double safety = statsComponent.getTotal("OverworldBanditSafety");
			if (Utils.roll(safety)) {
				notificationService.addMessage(GameContextService.L("Successfully avoided a Bandit ambush (%1$s%% avoidance).", GameContextService.LocalizationDescription.__description__("%1$s is the chance in percents, e.g. \"50\"."), (int)(safety*100)), NotificationType.Standard);
				return false;
			}
		}
			
		ArrayList<WeightedOverworldEvent> weightedEvents = buildFactionEventList(biome, dangerInfo);

		OverworldEvent selectedMapEvent = selectEvent(weightedEvents);
		if (selectedMapEvent == null) {
			Logger.information("Failed to select a map event");
			return false;
		}

		// Only a successful random event resets the counter. Battles, agents and behemoths do not.
		lastEventTurn = 0;
		enterDungeon(overworldLocation, selectedMapEvent, null);
		return true;
	}

	private boolean wildernessEvent(OverworldLocation overworldLocation, DangerInfo dangerInfo) {
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		StatsComponent statsComponent = player.statsComponent;

		// The general safety stat is summed with the biome's own bonus before one roll. For
		// example, 0.10 + 0.15 forest safety gives a 25% avoidance chance. Desert has no biome
		// bonus.
		double safety = statsComponent.getTotal("OverworldSafety");
		String biome = getCurrentBiome(overworldLocation);
		if (biome.equals("forest")) {
			safety += statsComponent.getTotal("OverworldForestSafety");
		}
		if (biome.equals("plains")) {
			safety += statsComponent.getTotal("OverworldPlainsSafety");
		}
		if (biome.equals("mountain")) {
			safety += statsComponent.getTotal("OverworldMountainSafety");
		}

		if (Utils.roll(safety)) {
			notificationService.addMessage(GameContextService.L("Successfully avoided a wilderness event (%1$s%% avoidance).", GameContextService.LocalizationDescription.__description__("%1$s is the chance in percents, e.g. \"25\"."), (int)(safety*100)), NotificationType.Standard);
			return false;
		}

		// Receives the scaled wilderness danger, not the total, so faction influence does not
		// affect which wilderness event is weighted in.
		ArrayList<WeightedOverworldEvent> weightedEvents = buildWildernessEventList(biome, dangerInfo.wildernessDanger);

		OverworldEvent selectedMapEvent = selectEvent(weightedEvents);
		if (selectedMapEvent == null) {
			Logger.information("Failed to select a map event");
			return false;
		}

		lastEventTurn = 0;
		enterDungeon(overworldLocation, selectedMapEvent, null);
		return true;
	}

	private void enterDungeon(OverworldLocation overworldLocation, OverworldEvent selectedMapEvent, ICommand enterCommand) {
		enterDungeon(overworldLocation, selectedMapEvent, enterCommand, "event_alert");
	}

	/**
	 * Shared by every event path. Music is stopped and the alert played before the fade, and
	 * overrideMusic switches to "event_battle" inside the dungeon.
	 */
	private void enterDungeon(OverworldLocation overworldLocation, OverworldEvent selectedMapEvent, ICommand enterCommand, String soundEffect) {
		MusicService musicService = service.musicService;
		SoundService soundService = service.soundService;
		OverheadTextService overheadTextService = service.overheadTextService;
		GameStateService gameStateService = service.gameStateService;

		// create dungeon entry event with selected immediate effects
		DungeonEntryDetails dungeonEntryDetails = new DungeonEntryDetails();
		dungeonEntryDetails.overrideMusic = "event_battle";
		// Entering an event dungeon neither autosaves nor advances time.
		dungeonEntryDetails.autoSave = false;
		dungeonEntryDetails.passTime = false;
		dungeonEntryDetails.enterLocation = overworldLocation;
		dungeonEntryDetails.text = selectedMapEvent.text;
		dungeonEntryDetails.immediateEffects = selectedMapEvent.immediateEffects;
		dungeonEntryDetails.oneTimeExitActions.addAll(selectedMapEvent.oneTimeExitActions);
		// The entry command is the battle setup to run once on entry. Callers pass null when
		// nothing needs preparing.
		dungeonEntryDetails.oneTimeEntryActions.add(enterCommand);

		DungeonEntryFadeDetails fadeDetails = new DungeonEntryFadeDetails();
		fadeDetails.fadeSpeed = 1;

		musicService.stopMusic();
		soundService.playSound(soundEffect);

		// Shows a "Map Event" overhead label in an orange-tan colour, with 4 passed as the
		// remaining argument.
		overheadTextService.createOverheadText(GameContextService.L("Map Event"), new Color(0xeaa374), 4);
		gameStateService.enterDungeonWithFade(dungeonEntryDetails, fadeDetails);
	}

	/**
	 * Maps the location's dungeon key to a biome name. Any key not listed falls back to "forest",
	 * so the biome is never empty here.
	 */
	public String getCurrentBiome(OverworldLocation overworldLocation) {
		String biome = "forest";

		String dungeonKey = overworldLocation.dungeon.key;
		if ("forest_dungeon".equals(dungeonKey)) {
			biome = "forest";
		}
		if ("plains_dungeon".equals(dungeonKey)) {
			biome = "plains";
		}
		if ("mountain_dungeon".equals(dungeonKey)) {
			biome = "mountain";
		}
		if ("desert_dungeon".equals(dungeonKey)) {
			biome = "desert";
		}
		return biome;
	}
	
	/**
	 * Same mapping from a raw overworld floor style. It returns "" for any other style, which
	 * matches no validBiomes entry.
	 */
	public String getCurrentBiome(byte floorStyle) {
		if (floorStyle == FloorStyle.OverworldForest.value) {
			return "forest";
		}

		if (floorStyle == FloorStyle.OverworldPlains.value) {
			return "plains";
		}

		if (floorStyle == FloorStyle.OverworldMountain.value) {
			return "mountain";
		}

		if (floorStyle == FloorStyle.OverworldDesert.value) {
			return "desert";
		}

		return "";
	}

	/**
	 * Collects events whose factionInfo names the dangerous faction. Each is weighted by the
	 * tile's influence and the player's wisdom, and events with zero weight or an excluded biome
	 * are dropped. An unknown faction or no matching events yields an empty list, which
	 * selectEvent turns into null.
	 */
	public ArrayList<WeightedOverworldEvent> buildFactionEventList(String biome, DangerInfo dangerInfo) {
		Faction faction = FactionBank.instance.items.values().stream().filter(x -> x.id == dangerInfo.factionId).findFirst().orElse(null);

		ArrayList<WeightedOverworldEvent> weightedEvents = new ArrayList<>();

		if (faction  == null) {
			Logger.information("Failed to find faction "+dangerInfo.factionId);
			return weightedEvents;
		}

		// get the events that relate to this faction
		final Faction finalFaction = faction;
		// The faction is matched by key here, although getDangerLevel identified it by numeric id.
		ArrayList<OverworldEvent> overworldEvents = OverworldEventBank.instance.items.values().stream()
				.filter(x -> x.factionInfo != null)
				.filter(x -> x.factionInfo.faction.equals(finalFaction.key))
				.collect(Collectors.toCollection(ArrayList::new));

		if (overworldEvents.isEmpty())
			return weightedEvents;

		// create a collection of weighted events
		for (OverworldEvent overworldEvent : overworldEvents) {
			double weighting = getFactionWeighting(service, dangerInfo.factionInfluence, overworldEvent);

			if (weighting == 0)
				continue;

			// check if the biome is specified, and if it matches
			if (overworldEvent.validBiomes != null && !overworldEvent.validBiomes.isEmpty()) {
				// A null or empty validBiomes list lets the event appear in every biome.
				if (!overworldEvent.validBiomes.contains(biome))
					continue;
			}

			WeightedOverworldEvent weightedEvent = new WeightedOverworldEvent();
			weightedEvent.overworldEvent = overworldEvent;
			weightedEvent.weighting = weighting;
			weightedEvents.add(weightedEvent);
		}

		return weightedEvents;
	}

	/**
	 * Wilderness events are exactly those with no factionInfo, and they are weighted by the scaled
	 * wilderness danger instead of influence.
	 */
	public ArrayList<WeightedOverworldEvent> buildWildernessEventList(String biome, float dangerLevel) {
		// Events that are not tied to a faction
		ArrayList<OverworldEvent> overworldEvents = OverworldEventBank.instance.items.values().stream()
				.filter(x -> x.factionInfo == null)
				.collect(Collectors.toCollection(ArrayList::new));

		ArrayList<WeightedOverworldEvent> weightedEvents = new ArrayList<>();

		for(OverworldEvent overworldEvent : overworldEvents) {
			double weighting = getWeighting(service, dangerLevel, overworldEvent);

			if (weighting == 0)
				continue;

			// check if the biome is specified, and if it matches
			if (overworldEvent.validBiomes != null && !overworldEvent.validBiomes.isEmpty()) {
				if (!overworldEvent.validBiomes.contains(biome))
					continue;
			}

			WeightedOverworldEvent weightedEvent = new WeightedOverworldEvent();
			weightedEvent.overworldEvent = overworldEvent;
			weightedEvent.weighting = weighting;
			weightedEvents.add(weightedEvent);
		}
		return weightedEvents;
	}

	/**
	 * Pairs an event with its computed weight for a single draw in selectEvent.
	 */
	public static class WeightedOverworldEvent {
		public OverworldEvent overworldEvent;
		public double weighting;
	}

	/**
	 * Roulette-wheel draw: a random fraction of the total weight is compared against running sums.
	 * With weights 2, 3 and 5 and a random value of 0.6, the roll is 6 and the running sums are 2,
	 * 5 and 10, so the third event is chosen. An empty list gives null.
	 */
	private OverworldEvent selectEvent(ArrayList<WeightedOverworldEvent> weightedEvents) {
		// Find the sum of all the weights
		double totalWeight = weightedEvents.stream().mapToDouble(i -> i.weighting).sum();
		double roll = Utils.randDouble() * totalWeight;
		double currentWeight = 0;
		for (WeightedOverworldEvent weightedEvent : weightedEvents) {
			currentWeight += weightedEvent.weighting;
			if (roll<= currentWeight){
				return weightedEvent.overworldEvent;
			}
		}

		return null;
	}

	/**
	 * Returns 0 when the player's wisdom is outside the event's level range, where -1 means
	 * unbounded. Otherwise it returns the first modifier whose range contains the influence, or
	 * the event's base weight when none does. Example: modifiers [0..30 → 1] and [31..-1 → 4] with
	 * influence 45 give 4.
	 */
	private double getFactionWeighting(GameContextService service, int weightingLevel, OverworldEvent overworldEvent) {
		int wisdomLevel = this.service.playerSkills.wisdom;

		// outside of the player wisdom
		if (overworldEvent.minimumLevel != -1 && overworldEvent.minimumLevel > wisdomLevel)
			return 0;

		if (overworldEvent.maximumLevel != -1 && overworldEvent.maximumLevel < wisdomLevel)
			return 0;

		// Order matters: the first matching modifier wins, so overlapping ranges resolve to the
		// earlier entry.
		for (OverworldEventWeightingModifier modifier : overworldEvent.factionInfo.weightingModifiers) {
			// outside the level
			if (modifier.minimum != -1 && modifier.minimum > weightingLevel)
				continue;

			if (modifier.maximum != -1 && modifier.maximum < weightingLevel)
				continue;

			return modifier.weighting;
		}

		return overworldEvent.weighting;
	}

	/**
	 * Same rules as getFactionWeighting, but the modifiers come from the event itself and are
	 * compared against the float wilderness danger.
	 */
	private double getWeighting(GameContextService service, float weightingLevel, OverworldEvent overworldEvent) {
		int wisdomLevel = this.service.playerSkills.wisdom;

		// outside of the player wisdom
		if (overworldEvent.minimumLevel != -1 && overworldEvent.minimumLevel > wisdomLevel)
			return 0;

		if (overworldEvent.maximumLevel != -1 && overworldEvent.maximumLevel < wisdomLevel)
			return 0;

		for (OverworldEventWeightingModifier modifier : overworldEvent.weightingModifiers) {
			// outside the level
			if (modifier.minimum != -1 && modifier.minimum > weightingLevel)
				continue;

			if (modifier.maximum != -1 && modifier.maximum < weightingLevel)
				continue;

			return modifier.weighting;
		}

		return overworldEvent.weighting;
	}

	/**
	 * The fast mode skips the player's WildernessDanger stat, the weariness and turn scaling, and
	 * the display text, giving a cheaper estimate. Faction danger and the floor-style cap still
	 * apply.
	 */
	public DangerInfo getDangerLevel(int x, int y, boolean fast) {
		DangerInfo dangerLevel = new DangerInfo();

		float wildernessDanger = 0;

		// get the danger from wilderness
		if (!fast) {
			double danger = service.player.statsComponent.getTotal("WildernessDanger");
			// The stat is a fraction turned into points: 0.1 adds 10 danger.
			wildernessDanger += danger * 100.0;
		}

		boolean isRoad = service.overworldData.isRoad[x][y];
		// Roads are free of danger unless the stat adds some. Even then, roads never receive
		// faction danger.
		if (isRoad && wildernessDanger <= 0)
			return dangerLevel;

		byte[][] wildernessDangerGrid = service.overworldData.wildernessDanger;
		// Adds the per-tile byte from the overworld grid. The unscaled sum is kept before
		// weariness and time scaling.
		wildernessDanger += wildernessDangerGrid[x][y];
		dangerLevel.wildernessDangerUnscaled = wildernessDanger;

		// scale by weariness and by turns since the last event, unless only a fast estimate is needed
		if (!fast) {
			// Example: weariness 0.4 adds 0.10 and lastEventTurn 6 adds 0.40 * min(5, 10) / 10 =
			// 0.20, so the multiplier is 0.65. Unscaled danger 25 then becomes 16.25.
			float multiplier = 0.35f;
			multiplier += (0.25 * service.playerWeariness);

			int lastEventTurnTiles = Math.min(lastEventTurn -1, 10);
			float lastEventScale = lastEventTurnTiles /10f;
			multiplier += (0.40f * lastEventScale);

			wildernessDanger *= multiplier;
		}

		// get the danger from factions
		int influenceDanger = 0;
		if(!isRoad) {
			if (factionCacheById == null)
				factionCacheById = FactionBank.instance.toArray();

			FactionTile factionInfluenceTile = service.factionInfluenceService.factionGrid.grid[x][y];
			// The leading faction index is -1 when no faction leads this tile. The faction danger
			// fields then stay unset.
			int bestInfluence = factionInfluenceTile.getLeading();
			double factionPercent = 0;

			Faction faction = null;

			if (bestInfluence > -1) {
				faction = factionCacheById[bestInfluence];

				// Factions flagged hasTileInfluence add no danger here and are not recorded as the
				// dangerous faction.
				if (faction != null && !faction.hasTileInfluence) {
					float influenceScale = factionInfluenceTile.getInfluence(bestInfluence) / 100f;
					// Influence 0 to 100 maps to 0 to 20 points: 50 influence gives round(0.5 *
					// 20) = 10 danger and a factionPercent of 0.3885.
					influenceDanger = (int) Math.round(influenceScale * 20.0);
					factionPercent = influenceScale * .777;
				}

			}
			if (bestInfluence > -1) {
				if (faction != null && !faction.hasTileInfluence) {
					dangerLevel.factionDanger = influenceDanger;
					dangerLevel.factionId = bestInfluence;
					dangerLevel.factionPercent = factionPercent;
					dangerLevel.factionInfluence = (int) factionInfluenceTile.getInfluence(bestInfluence);
				}
			}

		}

		// cap the danger on a tile by its floor style
		int maxDanger = getMaxDanger(x, y);
		float totalDanger = wildernessDanger + influenceDanger;
		// Continuing the example: 16.25 + 10 = 26.25, which stays under the plains cap of 27.
		if (totalDanger > maxDanger) {
			totalDanger = maxDanger;
		}

		dangerLevel.wildernessDanger = wildernessDanger;
		dangerLevel.totalDanger = totalDanger;

		String dangerName;

		// Bands use strict upper bounds, so 26.25 falls in "High" (severity 4) and exactly 30 is
		// "Extreme".
		if (totalDanger == 0) {
			dangerName = JavaScanner.M("None");
			dangerLevel.severity = 0;
		}
		else if (totalDanger < 5) {
			dangerName = JavaScanner.M("Very Low");
			dangerLevel.severity = 1;
		}
		else if (totalDanger < 10) {
			dangerName = JavaScanner.M("Low");
			dangerLevel.severity = 2;
		}
		else if (totalDanger < 20) {
			dangerName = JavaScanner.M("Medium");
			dangerLevel.severity = 3;
		}
		else if (totalDanger < 30) {
			dangerName = JavaScanner.M("High");
			dangerLevel.severity = 4;
		}
		else {
			dangerName = JavaScanner.M("Extreme");
			dangerLevel.severity = 5;
		}

		// Only full queries get display text, so fast callers must rely on severity.
		if (!fast) {
			dangerLevel.text = dangerName;
			dangerLevel.textText = LocalizableText.T(dangerName);
		}

		return dangerLevel;
	}

	private byte handleSafetyPerks(byte wildernessDanger, int x, int y) {
		if (wildernessDanger <= 0)
			return wildernessDanger;

		return wildernessDanger;
	}
	private String getCurrentBiome(int x, int y) {
		int overworldZoneId = service.overworldData.overworldZoneId;
		MapZone overworld = ZoneCache.instance.get(overworldZoneId);
		byte floorStyle = overworld.map.floorStyle[x][y];
		return getCurrentBiome(floorStyle);
	}

	private void handleTravelPerks(Faction faction, DangerInfo dangerLevel) {
		if (faction == null)
			return;

		if(faction.key == null)
			return;

		if (faction.key.equals("gremlin")) {
			double safety = service.player.statsComponent.getTotal("OverworldGremlinSafety");
			if (safety != 0) {
				double reducePercent = 1 - safety;
				if (reducePercent < 0)
					reducePercent = 0;

				dangerLevel.factionDanger = (float) (dangerLevel.factionDanger * reducePercent);
			}
		}
		else if (faction.key.equals("bandit")) {
			double safety = service.player.statsComponent.getTotal("OverworldBanditSafety");
			if (safety != 0) {
				double reducePercent = 1 - safety;
				if (reducePercent < 0)
					reducePercent = 0;

				dangerLevel.factionDanger = (float) (dangerLevel.factionDanger * reducePercent);
			}
		}
	}

	/**
	 * Reads the floor style from service.currentZone. Any style not listed here caps danger at 0,
	 * which leaves such tiles with severity 0.
	 */
	private int getMaxDanger(int x, int y) {
		byte style = service.currentZone.map.floorStyle[x][y];
		if (style == FloorStyle.OverworldMountain.value) {
			return 40;
		}

		if (style == FloorStyle.OverworldForest.value) {
			return 40;
		}

		if (style == FloorStyle.OverworldPlains.value) {
			return 27;
		}

		if (style == FloorStyle.OverworldDesert.value) {
			return 43;
		}

		return 0;
	}

	@Override
	public void saveState() {
		GlobalDataService globalDataService = service.globalDataService;
		// Only the turn counter is persisted. The faction cache is rebuilt on demand.
		globalDataService.setData( "last_event_turn", lastEventTurn);
	}

	@Override
	public void loadState() {
		GlobalDataService globalDataService = service.globalDataService;
		// A save without the key starts counting from 0.
		lastEventTurn = globalDataService.getInt("last_event_turn", 0);
	}
}
