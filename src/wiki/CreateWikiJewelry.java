/*
 * Builds the jewelry wiki page by filling a FreeMarker data model with page metadata, a three-step
 * breadcrumb trail and up to two item categories, rings first and then necklaces, and rendering
 * jewelry.ftl to the output path CreateWikiUtil builds from items/jewelry and index.html.
 * addJewelryCategories creates each category with createCategory, fills it through
 * processItemList, and keeps it only when its item list is non-empty. processItemList reads the
 * shared ItemBank, sorts by price, writes each item's scaled icon and tooltip image, and records
 * the item in a processedItems list shared by both passes. Exceptions during generation are
 * printed to standard error rather than propagated.
 */
package wiki;

import dot.data.ImageBank;
import dot.data.StatModifier;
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

public class CreateWikiJewelry {
    
    public static void generateJewelryPage(Configuration cfg) {
        try {
            // Setup common data for all pages
            Map<String, Object> dataModel = new HashMap<>();
            dataModel.put("wikiRoot", "../../../");
            dataModel.put("currentPage", "jewelry");
            dataModel.put("currentPageParent", "items");
            dataModel.put("currentPageTitle", "Jewelry");
            dataModel.put("pageTitle", "Jewelry - The Doors of Trithius");
            dataModel.put("pageId", "jewelry");
            

            // Add breadcrumbs
            ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
            // Breadcrumb URLs are relative to the page's directory: Home is two levels up, Items
            // one level up, and the current page gets an empty URL.
            HashMap<String, Object> homeMap = new HashMap<>();
            homeMap.put("title", "Home");
            homeMap.put("url", "../../");
            breadcrumbs.add(homeMap);
            
            HashMap<String, Object> itemsMap = new HashMap<>();
            itemsMap.put("title", "Items");
            itemsMap.put("url", "../");
            breadcrumbs.add(itemsMap);
            
            HashMap<String, Object> jewelryMap = new HashMap<>();
            jewelryMap.put("title", "Jewelry");
            jewelryMap.put("url", "");
            breadcrumbs.add(jewelryMap);
            
            dataModel.put("breadcrumbs", breadcrumbs);
            
            // Add jewelry categories

            addJewelryCategories(dataModel);
            
            // Process template using utility class
            String outputPath = CreateWikiUtil.getOutputPath("items/jewelry", "index.html");
            // Runs only after addJewelryCategories has put jewelryCategories into the model, so
            // the template sees the finished categories.
            CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "jewelry.ftl");
                
            System.out.println("Generated jewelry page");
            
        } catch (Exception e) {
            System.err.println("Failed to generate jewelry page:");
            e.printStackTrace();
        }
    }
    
    /**
     * Accepts an item whose type is ring or necklace and that lacks the wikihide tag, the same
     * test processItemList applies for each single type.
     */
    public static boolean isChildItem(ItemData item) {
            return (item.isType("ring") || item.isType("necklace")) && ! item.hasTag("wikihide");
    }
    
    /**
     * Rings are processed before necklaces and both passes share processedItems, so an item typed
     * as both ring and necklace is listed only under Rings.
     */
    private static void addJewelryCategories(Map<String, Object> dataModel) {
        ArrayList<Map<String, Object>> jewelryCategories = new ArrayList<>();
        ArrayList<ItemData> processedItems = new ArrayList<>();
        
        // Create rings category
        Map<String, Object> ringsCategory = createCategory("rings", "Rings", 
            "Magical and decorative rings worn on fingers.");
        processItemList("ring", ringsCategory, processedItems);
        
        // Add rings category if not empty
        List<Map<String, Object>> ringItems = (List<Map<String, Object>>) ringsCategory.get("items");
        // A category with no visible items is left out, so the template receives only categories
        // that have at least one entry.
        if (!ringItems.isEmpty()) {
            jewelryCategories.add(ringsCategory);
        }
        
        // Create necklaces category
        Map<String, Object> necklacesCategory = createCategory("necklaces", "Necklaces", 
            "Pendants and amulets worn around the neck.");
        processItemList("necklace", necklacesCategory, processedItems);
        
        // Add necklaces category if not empty
        List<Map<String, Object>> necklaceItems = (List<Map<String, Object>>) necklacesCategory.get("items");
        if (!necklaceItems.isEmpty()) {
            jewelryCategories.add(necklacesCategory);
        }
        
        // The list is empty when neither rings nor necklaces produced any visible item.
        dataModel.put("jewelryCategories", jewelryCategories);
    }
    
    /**
     * The items list starts empty and is the same mutable list that processItemList later casts
     * back and appends to.
     */
    private static Map<String, Object> createCategory(String key, String name, String description) {
        HashMap<String, Object> category = new HashMap<>();
        category.put("key", key);
        category.put("name", name);
        category.put("description", description);
        category.put("items", new ArrayList<Map<String, Object>>());
        return category;
    }
    
    /**
     * Skips items already in processedItems, which contains() matches by equals. Sorting treats a
     * missing priceDetails as price 0, so unpriced items come first: prices 50, none and 20 sort
     * as none (0), 20, 50.
     */
    private static void processItemList(String itemType, Map<String, Object> category, List<ItemData> processedItems) {
        // Get all items of the specified type
        List<ItemData> items = ItemBank.instance.items.values().stream()
            .filter(item -> item.isType(itemType) && !item.hasTag("wikihide") && !processedItems.contains(item))
            .sorted((a, b) -> {
                int priceA = (a.priceDetails != null) ? a.priceDetails.standardPrice : 0;
                int priceB = (b.priceDetails != null) ? b.priceDetails.standardPrice : 0;
                return Integer.compare(priceA, priceB);
            })
            .collect(Collectors.toList());
        
        List<Map<String, Object>> categoryItems = (List<Map<String, Object>>) category.get("items");
        
        for (ItemData item : items) {
            // Marking the item here is what keeps the later necklace pass from adding it again.
            processedItems.add(item);
            
            HashMap<String, Object> itemMap = new HashMap<>();
            itemMap.put("name", item.name);
            itemMap.put("key", item.key);
            itemMap.put("weight", item.weight);
            // The price shown matches the sort key, so an item without priceDetails shows 0.
            itemMap.put("price", (item.priceDetails != null) ? item.priceDetails.standardPrice : 0);
            
            // Handle item icon
            if (item.icon != null) {
                // Scale and save the main item image
                BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
                // Nearest-neighbour scaling to twice the width and height, for example 16x16 to
                // 32x32, keeps hard pixel edges.
                BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
                // The icon file is named by the item key; the tooltip below uses the same key with
                // a _tooltip suffix in the same folder.
                CreateWikiUtil.writeImage("items/jewelry/images", scaled, item.key);
                
                // Generate and save tooltip image
                BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
                CreateWikiUtil.writeImage("items/jewelry/images", tooltipImage, item.key + "_tooltip");
                
                // Both icon and iconKey hold the item key, which is the name the image files were
                // written under.
                itemMap.put("icon", item.key);
                itemMap.put("iconKey", item.key);
                itemMap.put("hasTooltip", true);
            } else {
                // Items without an icon get no image files, so hasTooltip is false for them.
                itemMap.put("hasTooltip", false);
            }
            
            // Process bonuses
            ArrayList<Map<String, Object>> bonuses = new ArrayList<>();
            // Each stat modifier becomes one bonus line, its text formatted by the modifier's type
            // from its amount.
            for (StatModifier mod : item.modifiers) {
                Map<String, Object> bonus = new HashMap<>();
                bonus.put("text", mod.type.getFormattedText(mod.amount));
                bonuses.add(bonus);
            }
            itemMap.put("bonuses", bonuses);
            
            // Appending to the category's own list is what lets the caller's isEmpty check see
            // these items.
            categoryItems.add(itemMap);
        }
    }
    

}
