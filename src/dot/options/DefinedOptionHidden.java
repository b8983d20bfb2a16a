/*
 * Binds an option, through reflection, to a static field of GameSettings that is looked up by key.
 * The value is kept as a string until apply writes it into the field through
 * Utils.setPrimitiveField.
 */
package dot.options;

import dot.Logger;
import dot.data.debug.GameSettings;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.lang.reflect.Field;

/**
 * Option backed directly by a primitive static field of GameSettings.
 */
public class DefinedOptionHidden extends DefinedOption {
	private final Field field;
	private String value = "";
	/**
	 * Keys of the options that are handled by this class.
	 */
	public static final String[] settings = { DefinedOption.allowDiagonalPathing,
			DefinedOption.maxNotificationTexts, DefinedOption.textHistoryMaxSize };

	public DefinedOptionHidden(String key) {
		// The name is built from the key, e.g. "GameSettings.allowDiagonalPathing".
		super(key, LocalizableText.T(GameSettings.class.getSimpleName() + "." + key));
		this.applyAlways = true;
		// This is null when the key is missing from the reflection map; the warning is logged, but
		// construction still continues.
		Field field = GameSettings._Reflection_.fieldMap.get(key);
		if (field == null) {
			Logger.warning("'" + key + "' is not a primitive game setting.");
		}
		this.field = field;

		// Starts from the field's current value; any failure, including a missing field, leaves
		// the value as "".
		try {
			this.value = field.get(null).toString();
		}
		catch (Exception ignored) {

		}
	}

	@Override
	public String getSelectedItem() {
		return value;
	}

	@Override
	public void apply() {
		if (field == null) return;
		Class<?> type = field.getType();
		try {
			// Returns false for a field type it does not handle; any exception is logged as a
			// failed assignment instead.
			boolean supportedType = Utils.setPrimitiveField(field, value);
			if (!supportedType) {
				Logger.warning("Game setting '" + key + "' has unsupported type " + type + ".");
			}
		}
		catch (Exception ignored) {
			Logger.warning("Failed to set game setting '" + key + "' to '" + value + "'.");
		}
	}

	@Override
	public void set(String newValue) {
		// Only a different string marks the option as changed.
		if (StringUtils.isEqual(newValue, value)) return;
		this.value = newValue;
		this.hasChanged = true;
	}
}
