package dalrovel;

/**
 * The resolved value of a Params macro such as "{hp}", "-{hp}", "{{C:...}}", "{{Q:...}}" or
 * "{{G:...}}". Only the source the macro names is filled. They are read in the order calculator,
 * quantifier, global flag, dynamic param. A flipped macro ("-{...}") negates a number and inverts a
 * boolean. When nothing was resolved, the getters return the given default unchanged.
 */
public class ParamValue {

	public boolean isFlipped;
	public Double calculatorValue;
	public Double quantifierValue;
	public String globalFlagValue;
	public String dynamicValue;

	public String getString(String defaultVal) {
		Double number = getNumberSource();
		if (number != null) {
			return numberText(isFlipped ? -number : number);
		}

		String text = getTextSource();
		if (text == null) {
			return defaultVal;
		}
		if (isFlipped) {
			// Only numeric text can be flipped; other text is returned as it is.
			Double parsed = parseNumber(text);
			if (parsed != null) {
				return numberText(-parsed);
			}
		}
		return text;
	}

	public Double getDouble(Double defaultVal) {
		Double number = getNumberSource();
		if (number == null) {
			number = parseNumber(getTextSource());
		}
		if (number == null) {
			return defaultVal;
		}
		return isFlipped ? -number : number;
	}

	public double getDoubleNoNull(double defaultVal) {
		Double result = getDouble(null);
		if (result == null) {
			return defaultVal;
		}
		return result;
	}

	public Integer getInt(Integer defaultVal) {
		Double result = getDouble(null);
		if (result == null) {
			return defaultVal;
		}
		return (int) Math.round(result);
	}

	public int getIntNoNull(int defaultVal) {
		Integer result = getInt(null);
		if (result == null) {
			return defaultVal;
		}
		return result;
	}

	public Boolean getBoolean(Boolean defaultVal) {
		Boolean result;
		Double number = getNumberSource();
		if (number != null) {
			// Calculated values count as true when they are not zero.
			result = number != 0;
		}
		else {
			result = Utils.parseBoolean(getTextSource(), (Boolean) null);
		}
		if (result == null) {
			return defaultVal;
		}
		return isFlipped ? !result : result;
	}

	public boolean getBooleanNoNull(boolean defaultVal) {
		Boolean result = getBoolean(null);
		if (result == null) {
			return defaultVal;
		}
		return result;
	}

	private Double getNumberSource() {
		if (calculatorValue != null) {
			return calculatorValue;
		}
		return quantifierValue;
	}

	private String getTextSource() {
		if (globalFlagValue != null) {
			return globalFlagValue;
		}
		return dynamicValue;
	}

	private static Double parseNumber(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Double.parseDouble(text.trim());
		}
		catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Whole numbers are written without a fraction, so 5.0 gives "5" and still parses as an int.
	 */
	private static String numberText(double value) {
		if (value % 1 == 0 && Math.abs(value) < Long.MAX_VALUE) {
			return "" + (long) value;
		}
		return "" + value;
	}
}
