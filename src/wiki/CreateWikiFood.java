/*
 * Builds the food page in three sections chosen by item type: cooked food, raw food and
 * ingredients. getFoodItems does the per-item work for one type: it writes a doubled icon and a
 * tooltip image, then builds a map whose extra fields depend on the type. Cooked food gets recipe
 * and effects HTML, raw food gets effects and used-in HTML, and ingredients get used-in HTML.
 * generateFoodPage then orders each section by price, keeping each "(Superb)" cooked variant right
 * after its plain version, and renders food.ftl into items/food/index.html. Any exception is
 * caught and printed.
 */
package wiki;

import dot.data.ImageBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.Requirement;

import freemarker.template.Configuration;

import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CreateWikiFood {

    public static void generateFoodPage(Configuration cfg) {
        try {
            // Create the data model for the template
            Map<String, Object> dataModel = new HashMap<>();
            dataModel.put("wikiRoot", "../../../");
            dataModel.put("currentPage", "food");
            dataModel.put("currentPageParent", "items");
            dataModel.put("currentPageTitle", "Food");
            dataModel.put("pageTitle", "Food - The Doors of Trithius");

            // Add breadcrumbs
            List<Map<String, Object>> breadcrumbs = new ArrayList<>();
            Map<String, Object> homeMap = new HashMap<>();
            homeMap.put("title", "Home");
            homeMap.put("url", "../../");
            breadcrumbs.add(homeMap);

            Map<String, Object> itemsMap = new HashMap<>();
            itemsMap.put("title", "Items");
            itemsMap.put("url", "../");
            breadcrumbs.add(itemsMap);

            Map<String, Object> foodMap = new HashMap<>();
            foodMap.put("title", "Food");
            foodMap.put("url", "");
            breadcrumbs.add(foodMap);

            dataModel.put("breadcrumbs", breadcrumbs);

            // Get all food items by category
            List<Map<String, Object>> cookedFood = getFoodItems("food"); // Cooked food
            List<Map<String, Object>> rawFood = getFoodItems("raw_food"); // Raw food
            List<Map<String, Object>> ingredients = getFoodItems("ingredients"); // Ingredients

            // Group cooked food by base name for superb variants
            Map<String, List<Map<String, Object>>> foodGroups = new HashMap<>();

            // Groups cooked food by name with the superb marker removed, so a plain dish and its
            // superb form share a key. The regex is case-insensitive and also removes surrounding
            // whitespace, e.g. "Fish Stew (Superb)" and "Fish Stew" both give "Fish Stew".
            for (Map<String, Object> food : cookedFood) {
                String name = (String) food.get("name");

                // Strip the "(Superb)" marker to get the base name
                String baseName = name.replaceAll("(?i)\\s*\\(superb\\)\\s*", "").trim();

                // Add to appropriate group
                if (!foodGroups.containsKey(baseName)) {
                    foodGroups.put(baseName, new ArrayList<>());
                }
                foodGroups.get(baseName).add(food);
            }

            // Sort each group - put non-superb first, then superb
            for (List<Map<String, Object>> group : foodGroups.values()) {
                // Superb entries move after plain ones, and List.sort is stable, so entries of
                // equal rank keep their order. The test is "superb" anywhere in the lowercased
                // name, not only the bracketed marker.
                group.sort((a, b) -> {
                    boolean isSuperbA = ((String) a.get("name")).toLowerCase().contains("superb");
                    boolean isSuperbB = ((String) b.get("name")).toLowerCase().contains("superb");

                    if (isSuperbA && !isSuperbB)
                        return 1;
                    if (!isSuperbA && isSuperbB)
                        return -1;
                    return 0;
                });
            }

            // Sort base names by the price of the first entry in each group
            List<String> sortedBaseNames = new ArrayList<>(foodGroups.keySet());
            // Groups are ordered by the price of their first entry, which after the sort above is
            // the plain variant when one exists. For example, a group priced 5 comes before one
            // priced 12. The cast needs the stored price to be an Integer, and groups with equal
            // prices keep HashMap key order.
            sortedBaseNames.sort((a, b) -> {
                int priceA = (int) foodGroups.get(a).get(0).get("price");
                int priceB = (int) foodGroups.get(b).get(0).get("price");
                return Integer.compare(priceA, priceB);
            });

            // Build the final sorted list
            List<Map<String, Object>> sortedCookedFood = new ArrayList<>();
            for (String baseName : sortedBaseNames) {
                sortedCookedFood.addAll(foodGroups.get(baseName));
            }

            // cookedFood now points to the flattened, grouped order, and the original list from
            // getFoodItems is dropped.
            cookedFood = sortedCookedFood;

            // Add superb flag to each food item for template styling
            for (Map<String, Object> food : cookedFood) {
                String name = (String) food.get("name");
                // Uses the same substring test as the group sort, so the flag always agrees with
                // the placement.
                boolean isSuperb = name.toLowerCase().contains("superb");
                food.put("isSuperb", isSuperb);

            }

            // Raw food and ingredients have no variants, so a plain ascending price sort is
            // enough; ties keep item bank order.
            rawFood.sort((a, b) -> {
                return Integer.compare((int) a.get("price"), (int) b.get("price"));
            });

            ingredients.sort((a, b) -> {
                return Integer.compare((int) a.get("price"), (int) b.get("price"));
            });

            // Add to data model
            dataModel.put("cookedFood", cookedFood);
            dataModel.put("rawFood", rawFood);
            dataModel.put("ingredients", ingredients);

            // Process template and write to file
            String outputPath = CreateWikiUtil.getOutputPath("items/food", "index.html");
            CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "food.ftl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Membership rule for the three food sections. getFoodItems applies the same type match and
     * wikihide check, one type at a time.
     */
    public static boolean isChildItem(ItemData item) {
        return (item.isType("food") || item.isType("raw_food") || item.isType("ingredients")) && !item.hasTag("wikihide");
    }

    /**
     * Matches the type exactly and skips wikihide items. Each kept item has its images written
     * before its map is built.
     */
    private static List<Map<String, Object>> getFoodItems(String type) {
        List<Map<String, Object>> items = new ArrayList<>();
        List<ItemData> foodItems = ItemBank.instance.items.values().stream().filter(x -> x.isType(type))
                .collect(Collectors.toList());

        for (ItemData item : foodItems) {
            if (item.hasTag("wikihide")) {
                continue;
            }

            // Process icon image
            BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
            // Nearest-neighbour scaling at twice the size, e.g. 16x16 to 32x32, keeps hard pixel
            // edges.
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            CreateWikiUtil.writeImage("items/food/images", scaled, item.key);

            // Process tooltip image
            BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
            CreateWikiUtil.writeImage("items/food/images", tooltipImage, item.key + "_tooltip");

            // Create item data map
            HashMap<String, Object> itemMap = new HashMap<>();
            itemMap.put("name", item.name);
            itemMap.put("description", item.description);
            itemMap.put("hasIcon", item.icon != null);
            itemMap.put("iconKey", item.key);
            itemMap.put("weight", item.weight);
            itemMap.put("hasTooltip", true);
            // Unpriced items get 0, so they sort ahead of any positive price in their section.
            itemMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);

            // Add recipe and effects based on item type
            if (type.equals("food")) {
                String recipeHtml = getRecipeForFood(item.key);
                itemMap.put("recipe", recipeHtml);

                // For cooked food, get its effects
                String effectsHtml = getEffectsForFood(item);
                itemMap.put("effects", effectsHtml);
            } else if (type.equals("raw_food")) {
                // For raw food, get effects
                String effectsHtml = getEffectsForFood(item);
                itemMap.put("effects", effectsHtml);
                String usedInHtml = CreateWikiUtil.getUsedInHtml(item.key);
                itemMap.put("usedIn", usedInHtml);
            } else if (type.equals("ingredients")) {
                // For ingredients, show where they are used
                String usedInHtml = CreateWikiUtil.getUsedInHtml(item.key);
                itemMap.put("usedIn", usedInHtml);
            }

            items.add(itemMap);
        }

        return items;
    }

    /**
     * Scans every recipe in turn, and the first one with any crafting option whose output is this
     * key wins. When several recipes produce the item, the recipe bank's iteration order decides.
     * Returns an empty string when none match; otherwise the HTML lists every option of that
     * recipe, not only the matching one.
     */
    private static String getRecipeForFood(String foodKey) {
        // Find recipe that produces this food item
        Recipe recipe = null;
        for (Recipe r : RecipeBank.instance.items.values()) {
            if (r.craftingOptions.isEmpty()) {
                continue;
            }

            // Check if any crafting option outputs this food
            for (RecipeCraftingOption option : r.craftingOptions) {
                if (option.output != null && option.output.item != null && option.output.item.key.equals(foodKey)) {
                    recipe = r;
                    // This break only leaves the option loop; the check below ends the recipe
                    // loop.
                    break;
                }
            }

            if (recipe != null) {
                break;
            }
        }
        if (recipe == null) {
            return "";
        }


        StringBuilder recipeHtml = new StringBuilder();
        // Show all crafting options
        boolean multipleOptions = recipe.craftingOptions.size() > 1;


        for (int i = 0; i < recipe.craftingOptions.size(); i++) {
            RecipeCraftingOption option = recipe.craftingOptions.get(i);


            if (multipleOptions) {
                recipeHtml.append("<div class=\"recipe-option\"><b>Option ")
                        .append(i + 1)
                        .append(":</b><br>");
            } else {
                recipeHtml.append("<div class=\"recipe-option\">");
            }


            // Show requirements
            if (option.requirements != null && !option.requirements.isEmpty()) {
                recipeHtml.append("<span class=\"recipe-requires\">Requires: ");



                // Add all requirements to the list
                List<String> requirementNames = new ArrayList<>();
                
                // Add station first if present
                if (recipe.station != null) {
                    requirementNames.add(recipe.station.name);
                }
                
                for (Requirement req : option.requirements) {
                    String reqText = req.getWikiText();

                    // Square brackets are stripped from each requirement's wiki text, and texts
                    // left empty are dropped.
                    reqText = reqText.replaceAll("\\[", "");
                    reqText = reqText.replaceAll("\\]", "");

                    if (reqText != null && !reqText.isEmpty()) {
                        requirementNames.add(reqText);
                    }
                }

                // Join all requirements with commas
                recipeHtml.append(String.join(", ", requirementNames));

                recipeHtml.append("</span><br>");
            }



            // Show ingredients
            if (option.ingredients != null && !option.ingredients.isEmpty()) {
                // Ingredients are separated by comparing against the last index. The output and
                // its arrow are written only inside this block, so an option with no ingredients
                // shows no output.
                for (int j = 0; j < option.ingredients.size(); j++) {
                    RecipeComponent ingredient = option.ingredients.get(j);
                    if (ingredient.item != null) {
                        recipeHtml.append("<span class=\"recipe-ingredient\">")
                                .append(ingredient.amount)
                                .append("x ")
                                .append(CreateWikiUtil.createItemLink(ingredient.item, 1))
                                .append("</span>");
                        if (j < option.ingredients.size() - 1) {
                            recipeHtml.append(", ");
                        }
                    }
                }
                // Output item
                if (option.output != null && option.output.item != null) {
                    recipeHtml.append(" <span class=\"recipe-arrow\">\u2192</span> ")
                            .append("<span class=\"recipe-output\">")
                            .append(option.output.amount)
                            .append("x ")
                            .append(CreateWikiUtil.createItemLink(option.output.item, 1))
                            .append("</span>");
                }
                recipeHtml.append("<br>");
            }
            recipeHtml.append("</div>");

            // A line break separates options but is not added after the last one.
            if (multipleOptions && i < recipe.craftingOptions.size() - 1) {
                recipeHtml.append("<br>");
            }
        }

        return recipeHtml.toString();
    }

    /**
     * Effects HTML comes entirely from CreateWikiUtil, and raw and cooked food share it.
     */
    private static String getEffectsForFood(ItemData item) {
        return CreateWikiUtil.getItemEffectsHtml(item);
    }
}
