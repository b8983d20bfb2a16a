/*
 * Decides whether the player has unlocked the ability named by the "key" parameter. When
 * "ignore_upgrades" is set, upgraded variants count as the same ability. When "check_requirements"
 * is set, the ability's requirements must also pass. The unlocked list is filtered with a regular
 * expression built from the key. A passive ability counts only while the ability service does not
 * report it as disabled.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.abilities.PlayerAbilities;
import dot.engine.component.Entity;
import dot.gui.abilities.AbilityService;
import dot.interaction.abilities.RequirementsService;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

import java.util.regex.Pattern;

public class PlayerHasAbility extends Condition {

    @Override
    public String getKey() {
        return "PlayerHasAbility";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        PlayerAbilities playerAbilities = service.playerAbilities;
        RequirementsService requirementsService = service.requirementsService;
        AbilityService abilityService = service.abilityService;

        String key = params.getStr("key");
        boolean ignoreUpgrades = params.getBoolean("ignore_upgrades", false);
        boolean checkRequirements = params.getBoolean("check_requirements", false);

        if (ignoreUpgrades) {
            // Strips a trailing upgrade suffix, so "fireball_2" becomes "fireball". The
            // requirement check further down uses this stripped key.
            key = key.replaceAll("_\\d+$", "");
        }

        // Pattern.quote keeps regex characters in the key literal, and matches() requires the
        // whole ability key to match. With upgrades ignored, "fireball" matches "fireball",
        // "fireball_1" and "fireball_3". Without that flag, only the exact key matches.
        Pattern pattern = Pattern.compile(Pattern.quote(key) + (ignoreUpgrades ? "(_\\d+)?$" : ""));

        boolean hasAbility = playerAbilities.unlockedAbilities.stream()
                .filter(x -> pattern.matcher(x.key).matches())
                .anyMatch(x -> !x.type.isPassive || !abilityService.isPassiveDisabled(x));

        if (!hasAbility) {
            return false;
        }

        if (checkRequirements) {
            // Runs only after an unlocked ability was found, so a player without the ability fails
            // before the requirements are consulted.
            boolean hasRequirements = requirementsService.requirementTest(key, service.player, false);
            if (!hasRequirements) {
                return false;
            }
        }

        return true;
    }
}
