/*
 * Passes when any item in the player's inventory has a positive study amount. The entity, ability
 * and showMessage arguments are ignored, and a failure posts no message.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

public class StudyRequirement extends Requirement{

	private static final long serialVersionUID = -876427618864694501L;

	public StudyRequirement() {
		super("IsStudying");
	}

	@Override
	public String getTooltipText() {
		return "you to be studying";
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		return service.playerInventory.items.stream().anyMatch(x -> x.itemStack.studyAmount > 0);
	}

}
