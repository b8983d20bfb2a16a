/*
 * Generates the medicine wiki page: getMedicineItems selects items through isChildItem, writes a
 * double-size icon and a tooltip image for each into items/medicine/images, and builds one map per
 * item including recipe and effects HTML from CreateWikiUtil. generateMedicinePage adds page
 * metadata and breadcrumbs, sorts the items by ascending price and renders medicine.ftl.
 * Exceptions are printed to standard error rather than propagated.
 */
package wiki;

import dot.data.ImageBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;

import freemarker.template.Configuration;

import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CreateWikiMedicine {
    
    public static void generateMedicinePage(Configuration cfg) {
        try {
            // Setup common data for all pages
            Map<String, Object> dataModel = new HashMap<>();
            dataModel.put("wikiRoot", "../../../");
            dataModel.put("currentPage", "medicine");
            dataModel.put("currentPageParent", "items");
            dataModel.put("currentPageTitle", "Medicine");
            dataModel.put("pageTitle", "Medicine - The Doors of Trithius");
            
            // Add breadcrumbs
            List<Map<String, Object>> breadcrumbs = new ArrayList<>();
            // Breadcrumb URLs are relative to the page's directory: two levels up for Home, one
            // for Items, empty for the current page.
            Map<String, Object> homeMap = new HashMap<>();
            homeMap.put("title", "Home");
            homeMap.put("url", "../../");
            breadcrumbs.add(homeMap);
            
            Map<String, Object> itemsMap = new HashMap<>();
            itemsMap.put("title", "Items");
            itemsMap.put("url", "../");
            breadcrumbs.add(itemsMap);
            
            Map<String, Object> medicineMap = new HashMap<>();
            medicineMap.put("title", "Medicine");
            medicineMap.put("url", "");
            breadcrumbs.add(medicineMap);
            
            dataModel.put("breadcrumbs", breadcrumbs);
            
            // Generate medicine items section
            List<Map<String, Object>> medicineItems = getMedicineItems();
            
            // Sort by price from lowest to highest
            medicineItems.sort((a, b) -> Integer.compare(
                (Integer) a.get("price"), 
                (Integer) b.get("price")
            ));
            
            // The list has been sorted by the Integer price each map carries, so unpriced items
            // with price 0 lead; List.sort is stable, so ties keep ItemBank's order.
            dataModel.put("medicineItems", medicineItems);
            
            // Process template using utility class
            String outputPath = CreateWikiUtil.getOutputPath("items/medicine", "index.html");
            CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "medicine.ftl");
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Accepts items of type medicine that lack the wikihide tag.
     */
    public static boolean isChildItem(ItemData item) {
        return item.isType("medicine") && !item.hasTag("wikihide");
    }
    
    private static List<Map<String, Object>> getMedicineItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        
        // Collected in ItemBank's iteration order; the caller does the price sort.
        List<ItemData> medicineItems = ItemBank.instance.items.values().stream()
            .filter(CreateWikiMedicine::isChildItem)
            .collect(Collectors.toList());
        
        for (ItemData item : medicineItems) {
            // Save item image
            BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
            // Nearest-neighbour scaling doubles both sides, for example 16x16 to 32x32.
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            CreateWikiUtil.writeImage("items/medicine/images", scaled, item.key);
            
            // Save item tooltip
            BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
            CreateWikiUtil.writeImage("items/medicine/images", tooltipImage, item.key + "_tooltip");
            
            // Create item map for template
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("name", item.name);
            itemMap.put("description", item.description);
            // hasIcon reflects whether the item defines an icon, while iconKey is always the item
            // key that names the files written above.
            itemMap.put("hasIcon", item.icon != null);
            itemMap.put("iconKey", item.key);
            itemMap.put("weight", item.weight);
            itemMap.put("hasTooltip", true);
            // Always an Integer, 0 when priceDetails is missing, because the sort in
            // generateMedicinePage casts this value to Integer.
            itemMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
            
            // Get recipe data
            String recipeHtml = getRecipeForMedicine(item.key);
            // Recipe HTML is looked up by the medicine's key.
            itemMap.put("recipe", recipeHtml);
            
            // Get effects data
            String effectsHtml = getEffectsForMedicine(item);
            // Effects HTML is derived from the whole item rather than from its key.
            itemMap.put("effects", effectsHtml);
            
            items.add(itemMap);
        }
        
        return items;
    }
    
    private static String getRecipeForMedicine(String medicineKey) {
        // Delegates to the shared recipe builder with the fixed arguments true and 1.
        return CreateWikiUtil.getRecipeHtml(medicineKey, true, 1);
    }
    
    private static String getEffectsForMedicine(ItemData item) {
        // Delegates to the shared effects builder, so the medicine page shows the same effects
        // text that CreateWikiUtil produces.
        return CreateWikiUtil.getItemEffectsHtml(item);
    }
}
