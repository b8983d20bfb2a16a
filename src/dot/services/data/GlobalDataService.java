/*
 * Holds one string-keyed map of values that stay valid in every zone. Typed readers fall back to
 * defaults or null, and setData logs when a key's value changes type. getDataForSaving hands out
 * the map itself, and setSaveData adopts the loaded map without copying it.
 */
package dot.services.data;

import dot.GameContextService;
import dot.Logger;

import dalrovel.Utils;

import java.util.HashMap;

/** A service containing data that is valid in all zones. */
public class GlobalDataService {

	private final GameContextService service;
	private HashMap<String, Object> dataStore;

	public GlobalDataService(GameContextService service) {
		this.service = service;
		dataStore = new HashMap<String, Object>();
	}

	/**
	 * Returns the live map, so later writes still show up in whatever object holds it.
	 */
	public HashMap<String, Object> getDataForSaving() {
		return dataStore;
	}

	public int getInt(String key, int defaultValue) {
		Object value = dataStore.get(key);
		if (value == null)
			return defaultValue;

		if (value instanceof Integer)
			return (int) value;

		if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public boolean getBoolean(String key) {
		Object value = dataStore.get(key);
		if (value == null)
			return false;

		if (value instanceof Boolean)
			return (boolean) value;

		if (value instanceof String)
			return Utils.parseBoolean((String) value);
		return false;
	}

	/**
	 * Returns null for a missing key, or when the value is not an instance of type; a mismatch
	 * also logs both simple class names.
	 */
	public <T> T getData(String key, Class<T> type) {
		if (dataStore == null)
			dataStore = new HashMap<String, Object>();
		Object data = dataStore.get(key);
		if (data == null)
			return null;

		if (type.isInstance(data) == false) {
			String type1 = data.getClass().getSimpleName();
			String type2 = type.getSimpleName();
			Logger.warning("Failed data request for key '" + key + "': Attempt to cast type " + type1 + " to " + type2);
			return null;
		}

		return type.cast(data);
	}

	public void clearData(String key) {
		dataStore.remove(key);
	}

	public void setData(String key, Object data) {
		if (dataStore == null)
			dataStore = new HashMap<String, Object>();

		// A new key, or a null value, is stored without any type comparison.
		if (dataStore.containsKey(key) == false) {
			dataStore.put(key, data);
			return;
		}

		if (data == null) {
			dataStore.put(key, data);
			return;
		}

		Object existingData = dataStore.get(key);

		// A type change is only logged; the new value still replaces the old one.
		if (existingData != null) {
			Class<?> existingDataType = existingData.getClass();
			Class<?> updatedDataType = data.getClass();

			if (existingDataType.equals(updatedDataType) == false) {
				Logger.information("Changing the type of data for key '" + key + "'.");
			}
		}
		dataStore.put(key, data);

	}

	public void clear() {
		if (dataStore == null)
			return;
		dataStore.clear();
	}

	public void setSaveData(HashMap<String, Object> globalData) {
		if (globalData == null) {
			this.dataStore = new HashMap<String, Object>();
			return;
		}
		this.dataStore = globalData;
	}

	/**
	 * A missing or non-Boolean entry gives false even when value is false: hasData(k, false) with
	 * nothing stored returns false.
	 */
	public boolean hasData(String key, boolean value) {
		Boolean data = getData(key, Boolean.class);
		if (data == null)
			return false;

		return data == value;

	}

}
