/*
 * Integer option whose apply step hands both its own key and its value to a command.
 */
package dot.options;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

public class DefinedOptionKeyControl extends DefinedOption {
	private final IApplyOptionKeyValueCommand applyCommand;
	/**
	 * Starts at 0.
	 */
	private int value;
	public boolean allowSameKey;

	public DefinedOptionKeyControl(String key, LocalizableText name, IApplyOptionKeyValueCommand applyCommand) {
		super(key, name);
		this.applyCommand = applyCommand;
		this.allowSameKey = false;
	}

	public void set(int valueInt) {
		if (valueInt == value) return;
		hasChanged = true;
		this.value = valueInt;
	}

	@Override
	public void set(String value) {
		// Text that cannot be parsed counts as 0, so "abc" sets the value to 0.
		int valueInt = Utils.parseInt(value, 0);
		if (valueInt == this.value) return;
		hasChanged = true;
		this.value = valueInt;
	}

	@Override
	public void apply() {
		// The command must not be null; it gets the key so that one command can serve many
		// options.
		applyCommand.execute(key, value);
	}

	@Override
	public String getSelectedItem() {
		return "" + value;
	}

	public int value() {
		return value;
	}
}
