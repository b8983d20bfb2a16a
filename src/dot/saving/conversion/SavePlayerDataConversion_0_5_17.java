/*
 * Migrates a loaded Druid player's abilities: when the player's class equals "Druid" (case
 * ignored), "outdoorsman" is unlearned and "naturebound" learned. Every other class is left
 * unchanged.
 */
package dot.saving.conversion;

import dot.GameContextService;
import dot.data.PlayerAbilityService;

import dalrovel.StringUtils;

public class SavePlayerDataConversion_0_5_17 {

	private final GameContextService service;

	public SavePlayerDataConversion_0_5_17(GameContextService service) {
		this.service = service;
	}

	public void execute() {
		druidFix();
	}

	private void druidFix() {
		PlayerAbilityService playerAbilityService = service.playerAbilityService;
		String playerClass = service.playerClass;
		
		if (StringUtils.isEqualIgnoreCase(playerClass, "Druid") == false)
			return;
		playerAbilityService.unlearnAbility("outdoorsman");
		playerAbilityService.learnAbility("naturebound");

	}

}
