package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

import dalrovel.Params;
import dalrovel.StringUtils;

/**
 * A requirement for an ability that requires a specific global flag to not be set (i.e. have value null or empty).
 *
 */
public class GlobalFlagNotSet extends Requirement {

	private static final long serialVersionUID = -403807592965267500L;
	private final String flag;

	public GlobalFlagNotSet(String flag) {
		super("GlobalFlagNotSet");
		this.flag = flag;
	}

	public static GlobalFlagNotSet create(Params params) {
		// A missing "flag" parameter becomes "".
		String key = params.getStr("flag", "");
		return new GlobalFlagNotSet(key);
	}

	// ============================================================================================================|

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		// Only a null or empty flag value passes. Any non-empty value, including "0", fails, and
		// no message is shown.
		String value = service.getFlag(flag);
		if (!StringUtils.nullOrEmpty(value)) {
			return false;
		}
		return true;
	}

	@Override
	public String getTooltipText() {
		return null;
	}

}
