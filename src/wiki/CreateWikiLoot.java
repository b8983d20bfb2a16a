/*
 * Generates the loot wiki page by collecting every ItemBank item that passes isChildItem, writing
 * a double-size icon and a tooltip image for each into items/loot/images, and rendering loot.ftl
 * with page metadata, breadcrumbs and one map per item. The items are not sorted, so their order
 * follows the iteration order of ItemBank's item map. Exceptions are printed to standard error
 * instead of being propagated.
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

public class CreateWikiLoot {
    
    public static void generateLootPage(Configuration cfg) {
        try {
            // Setup common data for all pages
            Map<String, Object> dataModel = new HashMap<>();
            dataModel.put("wikiRoot", "../../../");
            dataModel.put("currentPage", "loot");
            dataModel.put("currentPageParent", "items");
            dataModel.put("currentPageTitle", "Loot Items");
            dataModel.put("pageTitle", "Loot Items - The Doors of Trithius");
            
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
            
            Map<String, Object> lootMap = new HashMap<>();
            lootMap.put("title", "Loot");
            lootMap.put("url", "");
            breadcrumbs.add(lootMap);
            
            dataModel.put("breadcrumbs", breadcrumbs);
            
            // Generate loot items section
            List<Map<String, Object>> lootItems = new ArrayList<>();
            
            // Uses the same public predicate that defines which items belong on this page.
            List<ItemData> lootItemsList = ItemBank.instance.items.values().stream()
                .filter(x -> isChildItem(x))
                .collect(Collectors.toList());
            
            for (ItemData item : lootItemsList) {
                // Save item image
                BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
                // Nearest-neighbour scaling doubles both sides, for example 16x16 to 32x32.
                BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
                CreateWikiUtil.writeImage("items/loot/images", scaled, item.key);
                
                // Save item tooltip
                BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
                CreateWikiUtil.writeImage("items/loot/images", tooltipImage, item.key + "_tooltip");
                
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("name", item.name);
                itemMap.put("description", item.description);
                // hasIcon reflects whether the item defines an icon, while iconKey is always the
                // item key that names the files written above.
                itemMap.put("hasIcon", item.icon != null);
                itemMap.put("iconKey", item.key);
                itemMap.put("weight", item.weight);
                // Always true because a tooltip image is written for every item in this loop.
                itemMap.put("hasTooltip", true);
                itemMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
                
                // Get used in data
                String usedInHtml = CreateWikiUtil.getUsedInHtml(item.key);
                itemMap.put("usedIn", usedInHtml);
                
                lootItems.add(itemMap);
            }
            
            dataModel.put("lootItems", lootItems);
            
            // Generate the page using template
            String outputPath = CreateWikiUtil.getOutputPath("items/loot", "index.html");
            CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "loot.ftl");
            
            System.out.println("Generated loot page");
            
        } catch (Exception e) {
            System.err.println("Failed to generate loot page:");
            e.printStackTrace();
        }
    }
    
    /**
     * Accepts items of type loot that lack the wikihide tag.
     */
    public static boolean isChildItem(ItemData item) {
        return item.isType("loot") && !item.hasTag("wikihide");
    }
}
