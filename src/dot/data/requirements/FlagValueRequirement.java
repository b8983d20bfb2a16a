/*
 * Requirement that looks up one entry of the entity's behavior data by flag name, as a string, and
 * compares it with an expected value by exact, case-sensitive equality. It never posts a
 * notification.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

/**
 * A requirement that requires a certain behavior data flag of the entity to have a certain string value.
 *
 */
public class FlagValueRequirement extends Requirement {

	private static final long serialVersionUID = 4329405672942635902L;
	private final String flag;
	private final String value;

	public FlagValueRequirement(String flag, String value) {
		super("flag_value");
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
		// The check fails outright when the entity has no behavior component or when either
		// configured string is null.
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
		// An unset flag behaves as "0", so an expected "0" passes while any other expected value
		// fails.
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
