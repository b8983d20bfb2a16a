/*
 * Base for named generators that read typed values from a string parameter map. Lookups lowercase
 * paramName, so the map's keys must be lowercase. Each failure throws a RuntimeException that
 * names this key.
 */
package dot.mapgen3;

import java.util.HashMap;

public abstract class MapgenBase {
	public String key;
	
	public MapgenBase(String key) {
		this.key = key;
	}
	
	/**
	 * A missing parameter gives defaultValue, but a present unparsable one throws instead of
	 * falling back. For example, "12" gives 12, while " 12" throws because parseInt does not trim.
	 */
	protected int loadParamInt(HashMap<String, String> params, String paramName, int defaultValue) {
		String valueStr = params.get(paramName.toLowerCase());
		if (valueStr == null)
			return defaultValue;
		int value = defaultValue;
		try {
			value = Integer.parseInt(valueStr);
		} catch (java.lang.NumberFormatException ex) {
			throw new RuntimeException("Event " + this.key + " failed to parse parameter " + paramName + " with value '" + valueStr + "' into integer");
		}
		return value;
	}

	/**
	 * Unlike the overload with a default, a missing parameter throws here.
	 */
	protected int loadParamInt(HashMap<String, String> params, String paramName) {
		String valueStr = params.get(paramName.toLowerCase());
		if (valueStr == null) {
			throw new RuntimeException("Event " + this.key + " missing parameter " + paramName);
		}
		int value = 0;
		try {
			value = Integer.parseInt(valueStr);
		} catch (java.lang.NumberFormatException ex) {
			throw new RuntimeException("Event " + this.key + " failed to parse parameter " + paramName + " with value '" + valueStr + "' into integer");
		}
		return value;
	}
	
	protected String loadParamStr(HashMap<String, String> params, String paramName) {
		String valueStr = params.get(paramName.toLowerCase());
		if (valueStr == null) {
			throw new RuntimeException("Event " + this.key + " missing parameter " + paramName);
		}
		return valueStr;
	}
}
