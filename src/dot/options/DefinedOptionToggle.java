/*
 * On/off option that runs one of two commands on apply, depending on its state.
 */
package dot.options;

import dalrovel.ICommand;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class DefinedOptionToggle extends DefinedOption {
	private final ICommand applyTrue;
	private final ICommand applyFalse;
	public boolean isEnabled;

	public DefinedOptionToggle(String key, LocalizableText name, ICommand applyTrue, ICommand applyFalse) {
		super(key, name);
		this.applyTrue = applyTrue;
		this.applyFalse = applyFalse;
	}


	@Override
	public void set(String key) {
		boolean newValue = false;
		// Only the string "true" turns the option on; any other string, including null, means off.
		if (StringUtils.isEqual("true", key)) newValue = true;
		if (newValue == isEnabled) return;
		isEnabled = newValue;
		this.hasChanged = true;
	}

	@Override
	public void apply() {
		if (isEnabled)
			applyTrue.execute();
		else
			applyFalse.execute();
	}

	@Override
	public String getSelectedItem() {
		if (isEnabled) return "true";
		return "false";
	}

	/**
	 * Applies at once but leaves the flag raised, so a later applyIfChanged runs apply a second
	 * time.
	 */
	public void flip() {
		isEnabled = !isEnabled;
		hasChanged = true;
		apply();
	}
}
