/*
 * Loading step that asks the MonsterSummoningService, taken from the loading context's service, to
 * unload the summoned monsters and keep them saved inside that service.
 */
package dot.gamestate.transition.enteroverworld;

import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.services.monstersummoning.MonsterSummoningService;

/**
 * Unloads summoned creatures and saves them within the monster summoning service.
 */
public class UnloadAndSaveSummonedCreatures implements Loadable {

	@Override
	public String getDescription() {
		// This step has no description and returns null instead of a label.
		return null;
	}

	@Override
	public void start(LoadingContext context) {
		final MonsterSummoningService monsterSummoningService = context.service.monsterSummoningService;
		
		monsterSummoningService.unloadAndSaveSummonedMonsters();
	}
}
