/*
 * Requirement that compares one entry of the entity's behavior data, read as a string, with an
 * expected value by exact equality. It never posts a notification and ignores the ability and
 * showMessage arguments.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

/**
 * A requirement that requires a certain behavior data value ("flag") to have a certain string value.
 *
 */
public class BehaviorValueRequirement extends Requirement {

	private static final long serialVersionUID = 2772598476179954193L;
	private final String flag;
	private final String value;

	public BehaviorValueRequirement(String flag, String value) {
		super("behavior_value");
		this.flag = flag;
		this.value = value;
	}

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		var mapBehaviorComponent = entity.mapBehaviorComponent;
		// A missing behavior component, flag or expected value makes the check fail outright.
		if (mapBehaviorComponent == null) {
			return false;
		}

		if (flag == null) {
			return false;
		}
		if (value == null) {
			return false;
		}

		String currentValue = mapBehaviorComponent.behaviorData.getStr(flag);
		// An unset flag counts as "0": an expected "0" passes, while an expected "1" fails.
		if (currentValue == null) {
			if (value.equals("0")) {
				return true;
			}
			return false;
		}

		if (currentValue.equals(value)) {
			return true;
		}
		return false;
	}

}
