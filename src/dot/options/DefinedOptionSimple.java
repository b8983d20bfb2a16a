/*
 * Option that only stores a string: set never raises the change flag and apply does nothing, so
 * applyIfChanged has no effect on it.
 */
package dot.options;

import dalrovel.localization.LocalizableText;

public class DefinedOptionSimple extends DefinedOption {
	/**
	 * Null until set is called.
	 */
	private String value;

	public DefinedOptionSimple(String key, LocalizableText name) {
		super(key, name);
	}

	@Override
	public String getSelectedItem() {
		return value;
	}

	@Override
	public void apply() {

	}

	/**
	 * Stores the key. Does not mark hasChanged.
	 */
	@Override
	public void set(String key) {
		this.value = key;
	}
}
