/*
 * Resets the staffs skill through PlayerExperienceService when converting an older save, looking
 * it up by key with safeGet.
 */
package dot.saving.conversion;

import dot.GameContextService;
import dot.data.skills.Skills;
import dot.player.PlayerExperienceService;

public class SaveFileConversion_0_5_20 {

	private final GameContextService service;

	public SaveFileConversion_0_5_20(GameContextService service) {
		this.service = service;
	}

	public void execute() {
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		playerExperienceService.resetSkill(Skills.safeGet("staffs"));
	}
}
