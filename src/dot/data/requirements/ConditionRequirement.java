/*
 * Adapts a condition reference to the requirement interface, so a condition can be listed wherever
 * requirements are checked. Both tooltip texts come straight from the condition, and the wiki text
 * links the condition type's key.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.ConditionReference;

import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

/**
 * For cross-compatibility between conditions and requirements, this class wraps
 * condition information in a requirement class.
 *
 */
public class ConditionRequirement extends Requirement {

	private static final long serialVersionUID = -3171630527308399534L;

	@NotNull
	public final ConditionReference condition;

	public ConditionRequirement(ConditionReference condition) {
		super("condition");
		this.condition = condition;
	}

	@Override
	public String getWikiText() {
		return "[[" + this.condition.type.getKey() + "]]";
	}

	@Override
	public String getTooltipText() {
		return this.condition.getTooltipText();
	}

	@Override
	public LocalizableText getTooltipTextText() {
		return this.condition.getTooltipTextText();
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		// The condition type is tested against the service and the entity with the stored params;
		// the ability and showMessage arguments play no part. A flipped condition inverts the
		// outcome, so a test that returns true makes the requirement fail.
		var value = this.condition.type.test(service, entity, this.condition.params);
		if (this.condition.flipped) {
			value = !value;
		}
		return value;
	}

}
