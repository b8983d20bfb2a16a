/*
 * Gathers the game's content banks into nested maps and lists, keyed by content type, for the
 * external console. build calls put once per bank, and put turns each non-null value into a map
 * holding its key, a trimmed non-blank name, any extra fields and an icon path when the image bank
 * can resolve it. Each kind's list is then sorted by name or key. isLoaded and signature only read
 * the item and image bank sizes, so callers can cheaply tell whether a rebuild would differ.
 */
package dot.dev.externalconsole;

import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.dungeons.DungeonBank;
import dot.data.enchantments.EnchantmentBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemListBank;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.MonsterBank;
import dot.data.recipes.RecipeBank;
import dot.data.shops.ShopBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.traits.MonsterTraitBank;
import dot.mapgen3.FeatureBank;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Builds a catalogue of the game's content for the external console. The catalogue is grouped by content
 * type; every entry carries its {@code key} and, where available, a display name and an {@code icon} path.
 */
public final class ConsoleCatalog {

    private ConsoleCatalog() {
    }

    /** Whether the game's item bank has been populated. */
    public static boolean isLoaded() {
        return !ItemBank.instance.items.isEmpty();
    }

    /** Cheap fingerprint of the catalogue size; changes once the item bank finishes loading. */
    public static int signature() {
        // Example: 500 items and 120 images give 500 * 31 + 120 = 15620.
        return ItemBank.instance.items.size() * 31 + ImageBank.instance.images.size();
    }

    /** Builds the catalogue, with an entry count per content type. */
    public static Map<String, Object> build() {
        Map<String, Object> kinds = new LinkedHashMap<>();

        // Items also carry their type key, and a buy price only when it is above zero.
        put(kinds, "item", ItemBank.instance.items, item -> item.name, item -> item.icon, (item, dict) -> {
            if (item.itemType != null)
                dict.put("type", item.itemType.key);
            if (item.priceDetails != null && item.priceDetails.buyPrice > 0)
                dict.put("price", item.priceDetails.buyPrice);
        });

        // With no name, icon or extra functions, these entries hold only their key.
        put(kinds, "itemList", ItemListBank.instance.items, null, null, null);

        put(kinds, "lootTable", LootTableBank.instance.items, null, null, null);
        put(kinds, "dungeon", DungeonBank.instance.items, null, null, null);

        put(kinds, "enchantment", EnchantmentBank.instance.items, enchantment -> enchantment.name, null, null);
        put(kinds, "recipe", RecipeBank.instance.items, recipe -> recipe.name, null, null);

        put(kinds, "feature", FeatureBank.instance.items, feature -> feature.name, null, null);

        put(kinds, "shop", ShopBank.instance.items, shop -> shop.name, null, null);

        put(kinds, "monster", MonsterBank.instance.items, monster -> monster.name, null, null);
        put(kinds, "ability", AbilityBank.instance.abilities, ability -> ability.name, ability -> ability.icon, null);
        put(kinds, "monsterAbility", AbilityBank.instance.monsterAbilities, ability -> ability.name, null, null);

        put(kinds, "statusEffect", StatusEffectBank.instance.items, effect -> effect.name, effect -> effect.icon, null);

        put(kinds, "trait", MonsterTraitBank.instance.items, trait -> trait.name, trait -> trait.icon, null);

        Map<String, Object> counts = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : kinds.entrySet()) {
            // Every value stored by put is a list, so this cast holds; kinds that put skipped get
            // no count either.
            counts.put(entry.getKey(), ((List<?>) entry.getValue()).size());
        }

        Map<String, Object> catalog = new LinkedHashMap<>();
        catalog.put("kinds", kinds);
        catalog.put("counts", counts);
        return catalog;
    }

    private static <T> void put(Map<String, Object> kinds, String kind, Map<String, T> items,
                                Function<T, String> name,
                                Function<T, String> icon,
                                BiConsumer<T, Map<String, Object>> extra) {
        // A null or empty bank adds no kind at all rather than an empty list, so readers of the
        // catalogue must allow absent kinds.
        if (items == null || items.isEmpty()) {
            return;
        }
        var list = new ArrayList<Map<String, Object>>(items.size());
        for (Map.Entry<String, T> entry : items.entrySet()) {
            T value = entry.getValue();
            // Skipped null values make a kind's count smaller than its bank's size.
            if (value == null) {
                continue;
            }
            var dict = new LinkedHashMap<String, Object>();
            dict.put("key", entry.getKey());
            String displayName = name == null ? null : name.apply(value);
            if (displayName != null && !displayName.isBlank()) {
                dict.put("name", displayName.trim());
            }
            // extra runs after key and name are stored, so it can overwrite them, while an icon
            // added below replaces any "icon" that extra set.
            if (extra != null) {
                extra.accept(value, dict);
            }
            String iconFile = icon == null ? null : icon.apply(value);
            Map<String, Object> iconUrl = iconUrl(iconFile);
            if (iconUrl != null) {
                dict.put("icon", iconUrl);
            }
            list.add(dict);
        }
        // Sorts by lowercase name, or by key when there is no name. For example, {key "b_sword",
        // name "Axe"} and {key "a_bow"} compare as "axe" and "a_bow", so a_bow comes first because
        // '_' sorts before 'x'.
        list.sort(Comparator.comparing(e -> String.valueOf(e.getOrDefault("name", e.get("key"))).toLowerCase()));
        kinds.put(kind, list);
    }

    private static Map<String, Object> iconUrl(String iconFile) {
        if (iconFile == null || iconFile.isBlank()) {
            return null;
        }
        String key = iconFile.trim();
        // Icons that getImageSafe cannot resolve are left out instead of being sent as paths with
        // no image behind them.
        if (ImageBank.instance.getImageSafe(key) == null) {
            return null;
        }
        // URLEncoder uses form encoding, turning spaces into "+"; a literal plus is already "%2B",
        // so only spaces become "%20". Example: "sword icon" gives "/icon/sword%20icon.png".
        String encoded = URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20");
        // ".png" is appended whatever the icon key already ends with.
        return Map.of("file", "/icon/" + encoded + ".png");
    }
}
