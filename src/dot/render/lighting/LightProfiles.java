package dot.render.lighting;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves one feature key to the light it carries, or to no light at all.
 *
 * <p>A key containing any unlit word gets no light. Otherwise the rules are matched as substrings
 * of the key in the order they were written, and the first match wins, so a rule named
 * {@code torch} also matches {@code walltorch}. Write the more specific rule first.
 * Results, including no light, are cached per key.
 */
public final class LightProfiles {
    /** Keys containing any of these are unlit stock and cast nothing. */
    private static final String[] unlit = {"extinguished", "broken", "_empty", "unlit"};

    /**
     * Insertion order is match order, and a LinkedHashMap keeps it. A plain HashMap would make the
     * first match arbitrary.
     */
    private static final LinkedHashMap<String, LightProfile> rules = new LinkedHashMap<>();
    /**
     * The cache grows by one entry per distinct key and is never cleared. Null is stored for unlit
     * and unmatched keys, so lookups test containsKey rather than a null result.
     */
    private static final HashMap<String, LightProfile> cache = new HashMap<>();

    /**
     * The player's torch is not in the rules, so no feature key resolves to it.
     */
    public static final LightProfile playerTorch;

    static {
        // Specific names first, since they contain the looser words further down.
        rules.put("desertcrypt_torchstand", new LightProfile(5, 150, 255, 165, 1.05, 0.12, 1.15));
        rules.put("torch_of_remembrance", new LightProfile(5.5, 150, 255, 165, 1.1, 0.10, 1.15));
        rules.put("spirit_fire", new LightProfile(5.5, 120, 200, 255, 1.05, 0.14, 0.55));
        rules.put("fireflies", new LightProfile(3.5, 150, 255, 180, 0.65, 0.28, 0.9));

        // Fires and open flame.
        rules.put("bonfire", new LightProfile(7.5, 255, 165, 75, 1.35, 0.10, 0.45));
        rules.put("campfire", new LightProfile(6.5, 255, 160, 70, 1.25, 0.12, 0.3));
        rules.put("siege_fire", new LightProfile(7, 255, 150, 60, 1.3, 0.12, 0.45));
        rules.put("fire_pit_lit", new LightProfile(5.5, 255, 140, 55, 1.15, 0.10, 0.25));
        rules.put("fire_small", new LightProfile(3.5, 255, 150, 60, 1.1, 0.18, 0.25));
        rules.put("fire_medium", new LightProfile(5, 255, 145, 55, 1.2, 0.16, 0.35));
        rules.put("fire_large", new LightProfile(6.5, 255, 140, 50, 1.3, 0.14, 0.5));
        rules.put("brazier", new LightProfile(5.5, 255, 155, 65, 1.2, 0.12, 1));

        // Forges and work fires.
        rules.put("forge", new LightProfile(5, 255, 120, 40, 1.15, 0.07, 0.7));
        rules.put("cooking_station", new LightProfile(4, 255, 150, 65, 1.05, 0.13, 0.45));
        rules.put("campstove", new LightProfile(3.5, 255, 150, 65, 1, 0.13, 0.4));

        // Standing lights.
        rules.put("light_post", new LightProfile(6, 255, 220, 160, 0.95, 0.03, 1.6));

        // Torches, with the plain "torch" rule after the more specific torch names.
        rules.put("torchstand", new LightProfile(5, 255, 175, 85, 1.1, 0.10, 1.1));
        rules.put("floortorch", new LightProfile(5, 255, 175, 85, 1.1, 0.10, 1.2));
        rules.put("walltorch", new LightProfile(4.5, 255, 175, 85, 1.05, 0.11, 1.55));
        rules.put("torch", new LightProfile(4.5, 255, 175, 85, 1.05, 0.11, 1.45));
        rules.put("candle", new LightProfile(2.5, 255, 205, 140, 0.75, 0.16, 0.8));

        // The player's own torch.
        playerTorch = new LightProfile(4, 255, 220, 175, 0.95, 0.06, 0.95);
    }

    private LightProfiles() { }

    /** @return the profile, or null when the key is null, unlit stock or matches no rule. */
    public static LightProfile forFeatureKey(String featureKey) {
        if (featureKey == null) return null;
        if (cache.containsKey(featureKey)) return cache.get(featureKey);
        LightProfile profile = resolve(featureKey);
        cache.put(featureKey, profile);
        return profile;
    }

    private static LightProfile resolve(String featureKey) {
        // Unlit words win over every rule, so walltorch_broken gets no light even though it
        // contains walltorch. The underscore is part of _empty, so emptybrazier still matches
        // brazier.
        for (String bad : unlit) if (featureKey.contains(bad)) return null;
        for (Map.Entry<String, LightProfile> rule : rules.entrySet()) {
            if (featureKey.contains(rule.getKey())) return rule.getValue();
        }
        return null;
    }
}
