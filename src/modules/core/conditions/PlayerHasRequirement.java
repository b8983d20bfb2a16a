/*
 * Builds a single requirement on the fly from the "type" parameter and the remaining parameters.
 * It then asks the requirements service whether the player meets it. A missing type, or a
 * requirement that fails to load, logs a warning and makes the condition fail instead of throwing.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.Logger;
import dot.data.requirements.Requirement;
import dot.engine.component.Entity;
import dot.interaction.abilities.RequirementsService;
import dot.interaction.triggers.conditions.Condition;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;

import java.util.ArrayList;

public class PlayerHasRequirement extends Condition {

    @Override
    public String getKey() {
        return "PlayerHasRequirement";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        RequirementsService requirementsService = service.requirementsService;

        String type = params.getStr("type");
        if (type == null) {
            Logger.warning("PlayerHasRequirement: no type.");
            return false;
        }

        ArrayList<Requirement> requirements = new ArrayList<>();

        try {
            // Any exception from reading the requirement is caught below, so malformed parameters
            // yield false.
            Requirement requirement = LoadUtil.readRequirement(type, params);
            requirements.add(requirement);
        } catch (Exception e) {
            Logger.warning("PlayerHasRequirement: invalid requirement.");
            return false;
        }

        return requirementsService.requirementTest(requirements, service.player, false);
    }

}
