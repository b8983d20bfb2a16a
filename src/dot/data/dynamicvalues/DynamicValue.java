/*
 * Defines a small closed set of named game values (player health percent, world time, zone turn
 * count). They are looked up by name without regard to case and read from a GameContextService.
 * Deserialization maps back to the shared instances so identity checks keep working.
 */
package dot.data.dynamicvalues;

import dot.GameContextService;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public static DynamicValue HealthPercent = new DynamicValue("HealthPercent");
    public static DynamicValue WorldTime = new DynamicValue("WorldTime");
    public static DynamicValue ZoneTurn = new DynamicValue("ZoneTurn");

    public final String key;

    public DynamicValue(String key) {
        this.key = key;
    }

    /**
     * Matches case-insensitively against the three shared instances; an unknown key throws, so
     * callers must be ready to catch it.
     */
    public static DynamicValue Get(String key) {
        var types = new ArrayList<DynamicValue>();
        types.add(HealthPercent);
        types.add(WorldTime);
        types.add(ZoneTurn);

        key = key.toLowerCase();

        for (var type : types) {
            if (type.key.toLowerCase().equals(key)) {
                return type;
            }
        }

        throw new RuntimeException("Unrecognized dynamic value " + key);
    }

    public static double getValue(DynamicValue dynamicValue, GameContextService service) {
        if (dynamicValue == null) {
            return 0;
        }

        if (dynamicValue == HealthPercent) {
            return service.player.lifeComponent.getLifePercent() * 100;
        } else if (dynamicValue == WorldTime) {
            return (int)service.worldTime.getTimeInTicks();
        } else if (dynamicValue == ZoneTurn) {
            return (double) service.currentZone.zoneTurns;
        }

        return 0;
    }

    /**
     * Swaps a deserialized copy for the shared instance with the same key, which getValue needs
     * because it compares with ==.
     */
    private Object readResolve() {
        return Get(this.key);
    }
}
