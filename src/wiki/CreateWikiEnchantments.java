/*
 * Builds the enchantments page and, in the same pass over the enchantment bank, fills a shared
 * reverse index from ingredient item key to the enchantment tiers that use it. For each
 * enchantment, the ingredient loop updates the index first. A page entry is then built with
 * per-tier stats grouped by item type and per-tier ingredients, and filed under the standard,
 * ancient or legendary list. The three lists are sorted by name and rendered with enchantments.ftl
 * into enchantments/index.html. The index is only complete after generateEnchantmentPages returns,
 * and exceptions are not caught here.
 */
package wiki;

import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.enchantments.EnchantmentItem;
import dot.data.enchantments.EnchantmentItemPotency;
import dot.data.enchantments.EnchantmentItemType;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.recipes.RecipeComponent;

import freemarker.template.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateWikiEnchantments {

    /**
     * Maps an ingredient item key to a list of maps, each holding name, key, tier and that tier's
     * full ingredient list. There is at most one map per enchantment key and tier under each
     * ingredient.
     */
    public static final Map<String, List<Map<String, Object>>> enchantmentsByIngredient = new HashMap<>();

    public static void generateEnchantmentPages(Configuration cfg) {
        // Process all enchantments
        ArrayList<Map<String, Object>> standardEnchantments = new ArrayList<>();
        ArrayList<Map<String, Object>> ancientEnchantments = new ArrayList<>();
        ArrayList<Map<String, Object>> legendaryEnchantments = new ArrayList<>();

        // Process each enchantment
        enchantmentsByIngredient.clear();
        for (Enchantment enchantment : EnchantmentBank.instance.items.values()) {

            // Create enchantments by ingredient lookup
            for (EnchantmentPotency potency : enchantment.potencies) {

                // Process each ingredient in this potency
                if (potency == null || potency.ingredients == null) {
                    // Null potencies, and potencies without an ingredient list, contribute nothing
                    // to the index.
                    continue;
                }

                for (RecipeComponent ingredient : potency.ingredients) {
                    if (ingredient.item == null) {
                        continue;
                    }
                    String itemKey = ingredient.item.key;
                    // Creates the list up front so the two get calls below never return null.
                    enchantmentsByIngredient.computeIfAbsent(itemKey, k -> new ArrayList<>());

                    // Create an entry for this enchantment and potency
                    HashMap<String, Object> enchantmentInfo = new HashMap<>();
                    enchantmentInfo.put("name", enchantment.name);
                    enchantmentInfo.put("key", enchantment.key);
                    enchantmentInfo.put("tier", potency.tier);

                    // Add ingredients info
                    ArrayList<Map<String, Object>> ingredients = new ArrayList<>();
                    // Every ingredient's entry carries the whole ingredient list of the potency.
                    // For example, a tier needing A and B adds one entry under A and one under B,
                    // each listing both A and B. Null items are left out of that list as well.
                    for (RecipeComponent ing : potency.ingredients) {
                        if (ing.item == null) {
                            continue;
                        }
                        HashMap<String, Object> ingredientMap = new HashMap<>();
                        ingredientMap.put("amount", ing.amount);
                        ingredientMap.put("name", ing.item.name);
                        ingredientMap.put("key", ing.item.key);
                        ingredientMap.put("category", CreateWikiUtil.determineItemCategory(ing.item));
                        ingredients.add(ingredientMap);
                    }
                    enchantmentInfo.put("ingredients", ingredients);

                    // Avoid duplicates
                    boolean exists = enchantmentsByIngredient.get(itemKey).stream()
                            .anyMatch(e -> e.get("key").equals(enchantment.key) &&
                                          e.get("tier").equals(potency.tier));

                    if (!exists) {
                        enchantmentsByIngredient.get(itemKey).add(enchantmentInfo);
                    }
                }
            }

            // Create enchantment data
            HashMap<String, Object> enchantmentData = new HashMap<>();
            enchantmentData.put("name", enchantment.name);
            enchantmentData.put("key", enchantment.key);
            enchantmentData.put("type", enchantment.type.name());

            // Add potencies
            ArrayList<Map<String, Object>> potencies = new ArrayList<>();
            // An indexed loop is used because position i also picks each supported item's potency.
            // Tiers are therefore matched by array position, not by the tier value.
            for (int i = 0; i < enchantment.potencies.length; i++) {
                if (enchantment.potencies[i] == null) {
                    continue;
                }
                HashMap<String, Object> potencyData = new HashMap<>();
                potencyData.put("tier", enchantment.potencies[i].tier);
                potencyData.put("requiredLevel", enchantment.potencies[i].requiredLevel);

                // Get stats by item type
                HashMap<String, String> statsByItemType = new HashMap<>();

                for (Map.Entry<EnchantmentItemType, EnchantmentItem> entry : enchantment.supportedItems.entrySet()) {
                    EnchantmentItemType itemType = entry.getKey();
                    EnchantmentItem enchantmentItem = entry.getValue();
                    // Item types with fewer potencies than the enchantment, or with a null slot at
                    // this position, are skipped.
                    if (enchantmentItem.potencies.length > i && enchantmentItem.potencies[i] != null) {
                        EnchantmentItemPotency itemPotency = enchantmentItem.potencies[i];
                        ArrayList<String> stats = new ArrayList<>();

                        if (itemPotency.modifiers != null) {
                            itemPotency.modifiers.forEach(modifier -> {
                                stats.add(modifier.type.getFormattedText(modifier.amount, true, false));
                            });
                        }

                        if (itemPotency.statusEffect != null) {
                            stats.add("Grants " + itemPotency.statusEffect.name);
                        }

                        // An item type with neither modifiers nor a status effect at this tier is
                        // left out of the stats.
                        if (!stats.isEmpty()) {
                            statsByItemType.put(itemType.name(), String.join(", ", stats));
                        }
                    }
                }

                // Group stats by common values to reduce redundancy
                HashMap<String, ArrayList<String>> groupedStats = new HashMap<>();
                // Inverts the map so that item types sharing identical stats are listed together.
                // For example, {TypeA: "+2 X", TypeB: "+2 X", TypeC: "+1 Y"} becomes {"TypeA,
                // TypeB": "+2 X", "TypeC": "+1 Y"}. The order of names within a key follows
                // HashMap iteration.
                for (Map.Entry<String, String> entry : statsByItemType.entrySet()) {
                    String itemTypeName = entry.getKey();
                    String statsString = entry.getValue();

                    if (!groupedStats.containsKey(statsString)) {
                        groupedStats.put(statsString, new ArrayList<>());
                    }

                    groupedStats.get(statsString).add(itemTypeName);
                }

                HashMap<String, String> finalStats = new HashMap<>();
                for (Map.Entry<String, ArrayList<String>> entry : groupedStats.entrySet()) {
                    // Keys are now the joined type names and values the shared stats text, which
                    // is what the template receives as stats.
                    finalStats.put(String.join(", ", entry.getValue()), entry.getKey());
                }

                potencyData.put("stats", finalStats);

                // Add ingredients
                ArrayList<Map<String, Object>> ingredientsData = new ArrayList<>();
                // Carries the same ingredient data as the index entries above, with hasTooltip set
                // on every one.
                if (enchantment.potencies[i].ingredients != null) {
                    enchantment.potencies[i].ingredients.forEach(ingredient -> {
                        if (ingredient.item == null) {
                            return;
                        }
                        HashMap<String, Object> ingredientMap = new HashMap<>();
                        ingredientMap.put("amount", ingredient.amount);
                        ingredientMap.put("name", ingredient.item.name);
                        ingredientMap.put("key", ingredient.item.key);
                        ingredientMap.put("category", CreateWikiUtil.determineItemCategory(ingredient.item));
                        ingredientMap.put("hasTooltip", true);

                        ingredientsData.add(ingredientMap);
                    });
                }
                potencyData.put("ingredients", ingredientsData);

                potencies.add(potencyData);
            }

            enchantmentData.put("potencies", potencies);

            // Get supported item types
            ArrayList<String> supportedItems = new ArrayList<>();
            // Supported types are joined in the map's own iteration order.
            enchantment.supportedItems.forEach((itemType, item) -> {
                supportedItems.add(itemType.name());
            });

            enchantmentData.put("supportedItems", String.join(", ", supportedItems));

            // Add to the appropriate list based on type
            switch (enchantment.type) {
                case Standard -> standardEnchantments.add(enchantmentData);
                case Ancient -> ancientEnchantments.add(enchantmentData);
                case Legendary -> legendaryEnchantments.add(enchantmentData);
                // Any other type is left off the page, although its ingredients were already added
                // to the index.
                default -> {
                }
            }
        }

        // Sort enchantments alphabetically by name
        standardEnchantments.sort((a, b) -> ((String) a.get("name")).compareToIgnoreCase((String) b.get("name")));
        // Each list is ordered case-insensitively by name; a null name would throw here and stop
        // the whole page.
        ancientEnchantments.sort((a, b) -> ((String) a.get("name")).compareToIgnoreCase((String) b.get("name")));
        legendaryEnchantments.sort((a, b) -> ((String) a.get("name")).compareToIgnoreCase((String) b.get("name")));

        // Process the template
        HashMap<String, Object> dataModel = new HashMap<>();
        dataModel.put("standardEnchantments", standardEnchantments);
        dataModel.put("ancientEnchantments", ancientEnchantments);
        dataModel.put("legendaryEnchantments", legendaryEnchantments);
        // Two levels up, matching the enchantments/index.html output location.
        dataModel.put("wikiRoot", "../../");
        dataModel.put("currentPage", "enchantments");
        dataModel.put("currentPageTitle", "Enchantments");
        dataModel.put("pageTitle", "Enchantments - The Doors of Trithius");
        dataModel.put("pageId", "enchantments");

        String outputPath = CreateWikiUtil.getOutputPath("enchantments", "index.html");
        CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "enchantments.ftl");
    }

}
