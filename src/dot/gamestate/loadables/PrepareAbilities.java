/*
 * Loading step that visits every skill in the global skill map and, for each one the player has
 * discovered, refreshes the player's abilities and then recipes through the experience service.
 */
package dot.gamestate.loadables;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;

public class PrepareAbilities implements Loadable {

	@Override
	public String getDescription() {
		return JavaScanner.M("Abilities");
	}

	@Override
	public void start(LoadingContext context) {
		GameContextService service = context.service;

		// Undiscovered skills are skipped entirely, and visit order is whatever the map's values
		// yield.
		for (SkillData skill: Skills.map.values()) {
			if (service.playerSkills.isDiscovered(skill)) {
				service.playerExperienceService.updateAbilities(skill);
				service.playerExperienceService.updateRecipes(skill);
			};
		}
	}
}
