package dot.behavior;

import dot.engine.component.Entity;

import dalrovel.map.MapPosition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keyed state of a behaviour ("brain"), kept per entity and shared per map. Values are stored as
 * given; numeric getters also read numbers that were stored as strings.
 */
public class BehaviorData implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> data;

    public BehaviorData() {
        data = new HashMap<>();
    }

    public Set<Map.Entry<String, Object>> getList() {
        return data.entrySet();
    }

    public boolean hasValue(String key) {
        return data.containsKey(key);
    }

    public void clear(String key) {
        data.remove(key);
    }

    public void add(String key, Object value) {
        data.put(key, value);
    }

    public void setInt(String key, int value) {
        data.put(key, value);
    }

    public void addInt(String key, int amount) {
        setInt(key, getInt(key, 0) + amount);
    }

    /**
     * Returns null when the key is missing or its value is not a number.
     */
    public Integer getInt(String key) {
        Double value = toDouble(data.get(key));
        if (value == null) {
            return null;
        }
        return value.intValue();
    }

    public int getInt(String key, int defaultValue) {
        Integer value = getInt(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public void setDouble(String key, double value) {
        data.put(key, value);
    }

    public double getDouble(String key, double defaultValue) {
        Double value = toDouble(data.get(key));
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Any stored value as text, so a stored 5 reads as "5". Null when missing.
     */
    public String getStr(String key) {
        Object value = data.get(key);
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    public void setEntity(String key, Entity entity) {
        data.put(key, entity);
    }

    public Entity getEntity(String key) {
        if (data.get(key) instanceof Entity entity) {
            return entity;
        }
        return null;
    }

    public void setPosition(String key, MapPosition position) {
        data.put(key, position);
    }

    public MapPosition getMapPosition(String key) {
        if (data.get(key) instanceof MapPosition position) {
            return position;
        }
        return null;
    }

    public void setObject(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Returns defaultValue when the key is missing or holds another type.
     */
    public <T> T getObject(String key, Class<T> type, T defaultValue) {
        Object value = data.get(key);
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return defaultValue;
    }

    private static Double toDouble(Object value) {
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        if (value instanceof String string) {
            try {
                return Double.parseDouble(string.trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }
}
