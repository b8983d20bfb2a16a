package dalrovel;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.CalculatorService;
import dot.interaction.quantifiers.QuantifierService;

import dalrovel.annotations.NotNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Stores parameter values. Includes convenience methods to set/read data.
public class Params implements Serializable {
	
	private static final long serialVersionUID = 7522611983636325524L;
	
	/**
	 * String-valued params. Keys are always lower-cased on write and on lookup, so "HP" and "hp"
	 * are the same key. A null tag throws from toLowerCase.
	 */
	private @NotNull HashMap<String, String> params;
	/**
	 * Unlike params, these keys are used exactly as given, so "HP" and "hp" are different keys.
	 */
	private @NotNull HashMap<String, Object> objectParams;
	
	/**
	 * Shared by every instance and created on first use. It is static, so it is never part of a
	 * serialized Params.
	 */
	private static Params _dynamicParams;
	
	public Params() {
		this.params = new HashMap<String, String>();
		this.objectParams = new HashMap<String, Object>();
	}
	
	public Params(String name, String value) {
		this();
		add(name, value);
	}
	
	public Params(String name, boolean value) {
		this();
		add(name, value);
	}
	
	// Tries to read name-value pairs based on the argument
	// order. Key values are required to be stored as Strings.
	// Value types can be user defined, but are treated as follows:
	//     String: param
	//     int: param
	//     double: param
	//     boolean: param
	//     null: object param
	//     other: object param
	public Params(Object... argArray) {
		this();
		// Integer division drops a trailing unpaired argument. For example, 5 arguments give 2
		// pairs and the fifth is ignored.
		int argCount = argArray.length / 2;
		
		for (int i = 0; i < argCount; i++) {
			Object keyObj = argArray[i * 2];
			Object dataObj = argArray[i * 2 + 1];
			
			if (keyObj instanceof String key) {
				// case null sends a null value to objectParams instead of throwing from the
				// switch.
				switch(dataObj) {
					case String value -> add(key, value);
					case Integer value -> add(key, value);
					case Double value -> add(key, value);
					case Boolean value -> add(key, value);
					case null, default -> putObject(key, dataObj);
				}
			}
			else {
				// The whole pair is skipped, so its value is lost as well.
				Logger.warning("Invalid non-String parameter key '" + keyObj + "'.");
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder resultBuilder = new StringBuilder();
		// Only string params are listed; object params never appear. HashMap gives no fixed order.
		if (isEmpty()) {
			return "";
		}
		
		for (Map.Entry<String, String> param : getList()) {
	        if (!resultBuilder.isEmpty()) {
	        	resultBuilder.append(", ");
	        }
	        resultBuilder.append(param.getKey()).append(":").append(param.getValue());
	    }
		
		return resultBuilder.toString();
	}
	
	public Set<Map.Entry<String, String>> getList() {
		return this.params.entrySet();
	}

	public void add(String tag, String value) {
		this.params.put(tag.toLowerCase(), value);
	}
	
	public void add(String tag, int value) {
		this.params.put(tag.toLowerCase(), "" + value);
	}
	
	public void add(String tag, double value) {
		this.params.put(tag.toLowerCase(), "" + value);
	}
	
	public void add(String tag, boolean value) {
		this.params.put(tag.toLowerCase(), "" + value);
	}
	
	public boolean containsKey(String tag) {
		return this.params.containsKey(tag.toLowerCase());
	}
	
	public String getStr(String tag) {
		return getStr(tag, null, null);
	}
	
	public String getStr(String tag, String defaultVal) {
		return getStr(tag, defaultVal, null);
	}
	
	public String getStrNoParamReplace(String tag, String defaultVal) {
		String retVal = this.params.get(tag.toLowerCase());
		if (retVal == null) {
			return defaultVal;
		}
		
		return retVal;
	}
	
	public String getStr(String tag, String defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			return value.getString(defaultVal);
		}
		else {
			return retVal;
		}
	}
	
	public Integer getInt(String tag) {
		return getInt(tag, null, null);
	}
	
	public Integer getInt(String tag, Integer defaultVal) {
		return getInt(tag, defaultVal, null);
	}
	
	public Integer getInt(String tag, Integer defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			return value.getInt(defaultVal);
		}
		else {
			try {
				return Integer.parseInt(retVal);
			}
			catch (Exception ex) {
				return defaultVal;
			}
		}
	}
	
	public int getInt(String tag, int defaultVal) {
		return getInt(tag, defaultVal, null);
	}
	
	/**
	 * A primitive default such as getInt(tag, 5) resolves to this overload, while getInt(tag,
	 * null) resolves to the Integer overload above.
	 */
	public int getInt(String tag, int defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			return value.getIntNoNull(defaultVal);
		}
		else {
			return Utils.parseInt(retVal, defaultVal);
		}
	}
	
	public Double getDouble(String tag) {
		return getDouble(tag, null, null);
	}
	
	public Double getDouble(String tag, Entity ownerEntity) {
		return getDouble(tag, null, ownerEntity);
	}
	
	public Double getDouble(String tag, Double defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			return value.getDouble(defaultVal);
		}
		else {
			return Utils.parseDouble(retVal, defaultVal);
		}
	}
	
	public double getDouble(String tag, double defaultVal) {
		return getDouble(tag, defaultVal, null);
	}
	
	public double getDouble(String tag, double defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			return value.getDoubleNoNull(defaultVal);
		}
		else {
			try {
				return Double.parseDouble(retVal);
			}
			catch (Exception ex) {
				return defaultVal;
			}
		}
	}
	
	/**
	 * A value starting with "{" is a macro, and "-{" is the same macro marked as flipped.
	 */
	private boolean isSpecialValue(String tagValue) {
		if (tagValue.startsWith("{")) {
			return true;
		}
		if (tagValue.startsWith("-{")) {
			return true;
		}
		return false;
	}
	
	private boolean isFlipped(String tagValue) {
		return tagValue.startsWith("-{");
	}
	
	/**
	 * Copies the global value into this instance under the lower-cased tag, so resolving a macro
	 * changes this Params.
	 */
	private void loadGlobalParam(String tag) {
		if (_dynamicParams == null) {
			_dynamicParams = new Params();
		}
		// The tag is lower-cased here, matching how saveDynamicParam stored its key.
		String value = _dynamicParams.params.get(tag.toLowerCase());
		add(tag, value);
	}
	
	/**
	 * Returns the value so a call can be used inline.
	 */
	public <T> T putObject(String tag, T value) {
		objectParams.put(tag, value);
		return value;
	}

	/**
	 * Returns null when the key is absent, when it maps to null, or when the value has the wrong
	 * type. Only the wrong-type case logs a warning.
	 */
	public <T> T getObject(String tag, Class<T> newClass) {
		Object obj = objectParams.get(tag);
		if (obj == null) {
			return null;
		}
		if (!newClass.isInstance(obj)) {
			String from = obj.getClass().getSimpleName();
			String to = newClass.getSimpleName();
			Logger.warning("Failed data request for key '" + tag + "': attempt to cast type " + from + " to " + to + ".");
			return null;
		}

		return newClass.cast(obj);
	}
	
	public static void saveDynamicParam(String tag, String value) {
		if (_dynamicParams == null) {
			_dynamicParams = new Params();
		}
		_dynamicParams.add(tag, value);
	}
	
	public static Params getDynamicParams() {
		if (_dynamicParams == null) {
			_dynamicParams = new Params();
		}
		return _dynamicParams;
	}
	
	/**
	 * Example: "-{hp}" is marked flipped, the name "hp" is taken from the global params, and
	 * dynamicValue then holds that global value.
	 */
	private ParamValue getSpecialValue(String tagVal, Entity defaultEntity) {
		ParamValue result = new ParamValue();
		
		boolean isFlipped = isFlipped(tagVal);
		if (isFlipped) {
			tagVal = tagVal.substring(1);
			result.isFlipped = true;
		}
		
		// Calculator and quantifier macros return early and never touch dynamicValue.
		if (tagVal.startsWith("{{C:")) {
			result.calculatorValue = getCalculatorValue(tagVal, defaultEntity);
			return result;
		}
		if (tagVal.startsWith("{{Q:")) {
			result.quantifierValue = getQuantifierValue(tagVal, defaultEntity);
			return result;
		}
		// No early return here, so a G macro also fills dynamicValue, read under the name "G:x".
		if (tagVal.startsWith("{{G:")) {
			String key = getGlobalParamName(tagVal);
			result.globalFlagValue = GameContextService.serviceLocator.getFlag(key, null);
		}
		// Removes every brace, so "{{G:x}}" becomes "G:x" and "{hp}" becomes "hp".
		String tag = getParamName(tagVal);
		
		loadGlobalParam(tag);
		
		result.dynamicValue = params.get(tag.toLowerCase());
		return result;
	}
	
	private String getGlobalParamName(String tagVal) {
		tagVal = tagVal.trim();
		//{{G:x}}
		if (tagVal.length() < 5) {
			return null;
		}
		// "{{G:x}}" has length 7, and substring(4, 5) gives "x".
		return tagVal.substring(4, tagVal.length() - 2);
	}

	public boolean getBoolean(String tag, boolean defaultVal) {
		return getBoolean(tag, defaultVal, null);
	}
	
	public boolean getBoolean(String tag, boolean defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			return value.getBooleanNoNull(defaultVal);
		}
		else {
			return Utils.parseBoolean(retVal, defaultVal);
		}
	}
	
	public Boolean getBoolean(String tag, Boolean defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			return value.getBoolean(defaultVal);
		}
		else {
			return Utils.parseBoolean(retVal, defaultVal);
		}
	}
	
	public Boolean getBoolean(String tag, Boolean defaultVal) {
		return getBoolean(tag, defaultVal,  null);
	}
	
	public int getRangedInt(String tag, int defaultVal) {
		return getRangedInt(tag, defaultVal,  null);
	}
	
	/**
	 * Gives a random int between the bounds that StringUtils reads from the stored text.
	 */
	public int getRangedInt(String tag, int defaultVal, Entity defaultEntity) {
		String retVal = this.params.get(tag.toLowerCase());
		
		// If no value exists for the tag, return the default.
		if (retVal == null) {
			return defaultVal;
		}
		
		// If the string is a macro for a tag name, get the dynamic value if it exists.
		if (isSpecialValue(retVal)) {
			ParamValue value = getSpecialValue(retVal, defaultEntity);
			// A macro is first resolved to text, then parsed as a range like a plain value.
			retVal = value.getString("" + defaultVal);
		}
		
		if (retVal == null) {
			return defaultVal;
		}
		
		int min = StringUtils.getMinimum(retVal);
		int max = StringUtils.getMaximum(retVal);
		return Utils.randInt(min, max);
	}

	public boolean isEmpty() {
		return params.isEmpty();
	}

	public void remove(String key) {
		// HashMap accepts a null key, so remove(null) removes only a null-keyed entry.
		params.remove(key == null ? null : key.toLowerCase());
	}
	
	// Sets a new value for an int param value;
	public void setInt(String tag, int newValue) {
		this.params.put(tag.toLowerCase(), "" + newValue);
	}
	
	private Double getQuantifierValue(String tagValue, Entity defaultEntity) {
		GameContextService game = GameContextService.serviceLocator;
		QuantifierService quantifierService  = game.quantifierService;
		return quantifierService.getValue(tagValue, defaultEntity);
	}
	
	private Double getCalculatorValue(String tagValue, Entity defaultEntity) {
		GameContextService game = GameContextService.serviceLocator;
		CalculatorService calculatorService = game.calculatorService;
		return calculatorService.getValue(tagValue, defaultEntity);
	}
	
	private String getParamName(String param) {
		String result = param;
		result = result.replace("{", "");
		result = result.replace("}", "");
		return result;
	}

	/**
	 * On a shared key, the incoming value replaces the existing one. Keys are already lower-cased,
	 * so no re-normalising is needed.
	 */
	public void merge(Params customParams) {
		if (customParams == null) {
			return;
		}
		
		params.putAll(customParams.params);
		objectParams.putAll(customParams.objectParams);
	}

	/**
	 * Shallow copy: both maps are new, but object values are shared with the original.
	 */
	public Params copy() {
		Params copy = new Params();
		copy.params.putAll(params);
		copy.objectParams.putAll(objectParams);
		return copy;
	}
	
	private void readObject(ObjectInputStream paramObjectInputStream) throws ClassNotFoundException, IOException {
        paramObjectInputStream.defaultReadObject();
        
        // A stream that carries no objectParams leaves the field null after defaultReadObject. It
        // is recreated so later put and get calls do not throw.
        if (this.objectParams == null) {
            this.objectParams = new HashMap<>();
        }
    }
	
}
