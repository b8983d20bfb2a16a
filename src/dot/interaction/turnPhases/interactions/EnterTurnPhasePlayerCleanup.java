/*
 * Runs the player's end-of-turn cleanup when a PlayerTurnCompleteEvent arrives, then hands off to
 * the world phase. The state becomes PlayerTurnCleanup, and the path depends on the end-turn
 * reason. Overworld movement delegates to the overworld movement service. Every other reason takes
 * the dungeon path, which counts a zone turn, runs the cached end-turn procs on the player, and
 * adds the event's ticks to both the tick service and world time. Both paths finish by firing
 * TurnPhasePlayerCleanupCompleteEvent, which EnterTurnPhaseWorld consumes. getTurnTicks is a
 * separate static helper that prices a single action in ticks.
 */
package dot.interaction.turnPhases.interactions;

import dot.GameContextService;
import dot.Logger;
import dot.combat.CombatService;
import dot.data.abilities.AbilityData;
import dot.data.debug.GameSettings;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcEndTurnBank;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;
import dot.gametick.GameTickService;
import dot.gui.abilities.AbilityService;
import dot.interaction.OverworldMovementService;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.interaction.turnPhases.events.TurnPhasePlayerCleanupCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.SimpleTimer;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class EnterTurnPhasePlayerCleanup implements
		IConsumes<PlayerTurnCompleteEvent>, ISubscribes {

	private static final long serialVersionUID = -8829707155481185920L;

	private GameContextService service;

	/**
	 * Built on the first dungeon cleanup and reused for the life of this object, so procs added to
	 * the bank after that first build are not included.
	 */
	private List<EntityProcEndTurn> turnEndProcs;

	public EnterTurnPhasePlayerCleanup(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerTurnCompleteEvent event) {
		PlayerStateService playerStateService = service.playerStateService;

		playerStateService.setState(PlayerState.PlayerTurnCleanup);

		if (event.endTurnReason == EndTurnReason.OverworldMovement) {
			overworldTurnCleanup(event);
		} else {
			dungeonTurnCleanup(event);
		}

		// Fired only after cleanup, so the world phase starts with procs and ticks already
		// applied; turnWasPassed is always false when it comes from here.
		EventBus.fire(new TurnPhasePlayerCleanupCompleteEvent(false));
	}

	private void overworldTurnCleanup(PlayerTurnCompleteEvent event) {
		OverworldMovementService overworldMovementService = service.overworldMovementService;
		overworldMovementService.turnCleanup(false);
	}

	private void dungeonTurnCleanup(PlayerTurnCompleteEvent event) {
		GameTickService gameTickService = service.gameTickService;

		Entity player = service.player;

		// When there is no current zone, the turn count is skipped instead of failing.
		if (service.currentZone != null) {
			service.currentZone.zoneTurns++;
		}

		// cached on first use: full-turn procs that apply to the player, in priority order
		if (turnEndProcs == null) {
			// Keeps only procs flagged to run on a full turn that are not monster-only, sorted by
			// ascending priority, so lower priority numbers execute first.
			turnEndProcs = EntityProcEndTurnBank.instance.items.values()
				.stream()
				.filter(x -> x.runFullTurn)
				.filter(x -> x.type != EntityProcType.MonstersOnly)
				.sorted(Comparator.comparingInt(x -> x.priority))
				.collect(Collectors.toList());
		}

		// The timer is created only when all-performance logging is on; shouldLog guards every
		// timer call, so the null timer is never touched.
		SimpleTimer timer = null;
		boolean shouldLog = false;

		if (GameSettings.logPerformanceAll) {
			shouldLog = true;
			timer = new SimpleTimer();
		}

		for (EntityProcEndTurn turnEndProc : turnEndProcs) {
			if (shouldLog) {
				timer.start();
			}

			turnEndProc.execute(player);

			if (shouldLog) {
				timer.end();
				Logger.performance("ETP", turnEndProc.key, timer, 0.01);
			}
		}

		// The tick cost comes from the event unchanged; for example, ticks of 100 adds 100 to the
		// game tick counter and 100 to world time.
		int ticksFinal = event.ticks;

		gameTickService.addGameTicks(ticksFinal);
		service.worldTime.addTicks(ticksFinal);

		if (GameSettings.debugMode && GameSettings.developerMode) {
			Utils.devDebugPrintln("service.worldTime.getTimeInTicks(): +" + ticksFinal + " -> " + service.worldTime.getTimeInTicks());
		}
	}

	/**
	 * Returns the tick cost of an action: movement time for Movement, weapon attack time for
	 * Attack, ability use time for Ability, and defaultTicks otherwise. ability is read only for
	 * Ability. Services are taken from the static service locator, not from an instance.
	 */
	public static int getTurnTicks(EndTurnReason reason, int defaultTicks, AbilityData ability) {
		GameContextService service = GameContextService.serviceLocator;
		AbilityService abilityService = service.abilityService;
		CombatService combatService = service.combatService;
		Entity player = service.player;

		int result = 0;

		if (reason == EndTurnReason.Movement) {
			result = player.getMovementTime();
			return result;
		}

		if (reason == EndTurnReason.Attack) {
			result = combatService.getWeaponAttackTime(player);
			return result;
		}

		if (reason == EndTurnReason.Ability) {
			result = abilityService.getAbilityUseTime(ability);
			return result;
		}

		return defaultTicks;
	}

}
