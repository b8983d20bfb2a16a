/*
 * Values arriving as text or as integers are clamped into range, and apply passes the current
 * value to a command.
 */
package dot.options;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

/**
 * Numerical setting clamped between a minimum and a maximum value.
 */
public class DefinedOptionSlider extends DefinedOption {
	private final IApplyOptionValueCommand apply;
	public final int minimumValue;
	public final int maximumValue;
	public final int defaultValue;
	/**
	 * Writing this field directly skips clamping and leaves the change flag untouched.
	 */
	public int currentValue;

	public DefinedOptionSlider(String key, LocalizableText name, int minimumValue, int maximumValue, int defaultValue,
	                           IApplyOptionValueCommand apply) {
		super(key, name);
		this.apply = apply;
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
		this.defaultValue = defaultValue;
		this.currentValue = defaultValue;
	}

	@Override
	public void set(String value) {
		// Text that cannot be parsed falls back to defaultValue, which is then clamped like any
		// other value.
		Integer parsed = Utils.parseInt(value);
		if (parsed == null) parsed = defaultValue;
		set(parsed.intValue());
	}

	/**
	 * With a range of 0 to 100, set(150) stores 100; if currentValue is already 100, no change is
	 * flagged.
	 */
	public void set(int value) {
		if (value < minimumValue) {
			value = minimumValue;
		}
		if (value > maximumValue) {
			value = maximumValue;
		}
		if (value == currentValue) return;
		this.hasChanged = true;
		currentValue = value;
	}

	/**
	 * Applies the current value.
	 */
	@Override
	public void apply() {
		applyValue(currentValue);
	}

	/**
	 * Runs the command with any value, without storing it or clamping it.
	 */
	public void applyValue(int value) {
		apply.execute(value);
	}

	@Override
	public String getSelectedItem() {
		return "" + currentValue;
	}
}
