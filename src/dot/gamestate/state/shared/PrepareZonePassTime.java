/*
 * Simulates the time that passed in the current zone as a loading step, by running background
 * enemy turns. The elapsed time comes from the loading context and is capped by the zone's
 * maxTimeSkip. Overworld zones then divide it by ten, and a hard cap applies on top. Each 100
 * units becomes one simulated turn. While it runs, the player and player-following creatures are
 * hidden, vision and render grouping are cleared, and sound is muted. Visibility and the saved
 * volume are restored afterwards, and vision is refreshed.
 */
package dot.gamestate.state.shared;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.gui.EntityRenderGroupingService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.sound.SoundService;
import dot.visibility.PlayerVisionService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PrepareZonePassTime implements Loadable {
	private final GameContextService service;

	public PrepareZonePassTime(GameContextService service) {
		this.service = service;
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("Passing time");
	}

	@Override
	public void start(LoadingContext context) {
		PlayerVisionService playerVisionService = service.playerVisionService;
		EntityRenderGroupingService entityRenderGroupingService = service.entityRenderGroupingService;
		ProcessEnemyTurnsService processEnemyTurnsService = service.processEnemyTurnsService;
		SoundService soundService = service.soundService;
		MapZone currentZone = service.currentZone;
		Entity player = service.player;
		if (GameSettings.skipPassTime) {
			return;
		}
		int timePassed = context.timePassed;
		if (timePassed == 0) {
			return;
		}
		// The zone cap is applied before the overworld scaling, so for overworld zones it limits
		// the raw time, not the scaled time.
		if (timePassed > currentZone.maxTimeSkip) {
			timePassed = currentZone.maxTimeSkip;
		}

		if (currentZone.isOverworld) {
			// Overworld time is scaled down tenfold and rounded, e.g. 25000 becomes 2500.
			timePassed = (int) Math.round(timePassed / 10.0d);
		}

		// The hard cap allows 200 turns in dungeons and 30 on the overworld; e.g. overworld 40000
		// becomes 4000, is capped to 3000, and gives 30 turns.
		int maxTime = 20000;
		if (currentZone.isOverworld) {
			maxTime = 3000;
		}
		if (timePassed > maxTime) {
			timePassed = maxTime;
		}

		player.makeInvisible();
		playerVisionService.visibleEntities.clear();
		entityRenderGroupingService.clear();

		// Followers are collected once, so the same set is hidden here and shown again after the
		// loop; they are also excluded from the simulation.
		List<Entity> summonedCreatures = EntityManager.instance.getBehaviorEntities()
				.stream()
				.filter(x -> x.mapBehaviorComponent != null)
				.filter(x-> x.mapBehaviorComponent.followPlayer)
				.collect(Collectors.toList());
		for(Entity creature : summonedCreatures) {
			creature.makeInvisible();
		}

		double volume = soundService.volume;
		soundService.volume = 0.0d;
		// Rounded half up, so 250 units gives 3 turns and 49 gives none.
		int turns = (int) Math.round(timePassed / 100.0d);
		System.out.println("Simulate " + turns + " turns");
		for (int i = 0; i < turns; i++) {
			//apply time passed
			List<Entity> entities = EntityManager.instance
					.getBehaviorEntities()
					.stream()
					.filter(x -> x.mapBehaviorComponent != null)
					.filter(x-> !x.mapBehaviorComponent.followPlayer)
					.collect(Collectors.toList());

			for(Entity e: entities){
				// Each simulated turn adds 100 ticks to every non-following behaviour entity; the
				// list is re-queried every turn.
				e.mapBehaviorComponent.gameTicks += 100;
			}

			ArrayList<Entity> entitiesToProcess = processEnemyTurnsService.selectTurnReadyEntities(entities, true);
			// Batches keep running until selectTurnReadyEntities returns an empty list, so an
			// entity with enough ticks can act more than once in a turn.
			while (!entitiesToProcess.isEmpty()) {
				processEnemyTurnsService.processBatchBackground(entitiesToProcess, context.gameSystemManager);
				entitiesToProcess = processEnemyTurnsService.selectTurnReadyEntities(entities, true);
			}
		}

		for(Entity creature : summonedCreatures) {
			creature.makeVisible();
		}

		player.makeVisible();
		playerVisionService.refreshVisibleEntities();
		soundService.volume = volume;
	}
}
