/*
 * Builds the materials wiki page with three sections: base materials from the base_materials item
 * list, other items of type materials that are neither minerals nor base materials, and items of
 * type mineral, each skipping items tagged wikihide. Base materials are gathered first because the
 * second section excludes their keys. processItem turns each item into a template map and writes
 * its scaled icon and tooltip into items/materials/images. Each section is sorted by ascending
 * price before materials.ftl is rendered; exceptions are only printed.
 */
package wiki;

import dot.data.ImageBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;

import freemarker.template.Configuration;

import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CreateWikiMaterials {
    public static void generateMaterialsPage(Configuration cfg) {
        try {
            // Create the HashMap to hold template data
            Map<String, Object> dataModel = new HashMap<>();
            
            // Add common page data
            dataModel.put("wikiRoot", "../../../");
            dataModel.put("currentPage", "materials");
            dataModel.put("currentPageParent", "items");
            dataModel.put("currentPageTitle", "Materials");
            dataModel.put("pageTitle", "Materials - The Doors of Trithius");
            
            // Build breadcrumbs
            List<Map<String, Object>> breadcrumbs = new ArrayList<>();
            
            Map<String, Object> homeMap = new HashMap<>();
            homeMap.put("title", "Home");
            homeMap.put("url", "../../");
            breadcrumbs.add(homeMap);
            
            Map<String, Object> itemsMap = new HashMap<>();
            itemsMap.put("title", "Items");
            itemsMap.put("url", "../");
            breadcrumbs.add(itemsMap);
            
            Map<String, Object> materialsMap = new HashMap<>();
            materialsMap.put("title", "Materials");
            materialsMap.put("url", "");
            breadcrumbs.add(materialsMap);
            
            dataModel.put("breadcrumbs", breadcrumbs);
            
            // Generate materials sections
            List<Map<String, Object>> baseMaterials = getBaseMaterials();
            // Must follow getBaseMaterials, whose maps supply the keys this section excludes.
            List<Map<String, Object>> animalMaterials = getAnimalMaterials(baseMaterials);
            List<Map<String, Object>> minerals = getMinerals();
            
            // Sort by price from lowest to highest
            baseMaterials.sort((a, b) -> Integer.compare(
                (Integer) a.get("price"), 
                (Integer) b.get("price")
            ));
            
            animalMaterials.sort((a, b) -> Integer.compare(
                (Integer) a.get("price"), 
                (Integer) b.get("price")
            ));
            
            minerals.sort((a, b) -> Integer.compare(
                (Integer) a.get("price"), 
                (Integer) b.get("price")
            ));
            
            dataModel.put("baseMaterials", baseMaterials);
            dataModel.put("animalMaterials", animalMaterials);
            dataModel.put("minerals", minerals);
            
            // Process template using utility class
            String outputPath = CreateWikiUtil.getOutputPath("items/materials", "index.html");
            CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "materials.ftl");

            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Accepts items of type materials or mineral, or any item contained in the base_materials
     * list; unlike the section builders, it does not check the wikihide tag.
     */
    public static boolean isChildItem(ItemData item) {
        if (item.isType("materials") || item.isType("mineral")) return true;
        ItemList baseMaterialsList = ItemListBank.instance.get("base_materials");
        if (baseMaterialsList.items.contains(item)) return true;
        return false;
    }
    
    private static List<Map<String, Object>> getBaseMaterials() {
        List<Map<String, Object>> items = new ArrayList<>();
        
        ItemList baseMaterialsList = ItemListBank.instance.get("base_materials");
        // A missing list or a missing items collection yields an empty base section instead of an
        // exception.
        if (baseMaterialsList != null && baseMaterialsList.items != null) {
            // Entries are processed in the list's own order, which the later price sort
            // rearranges.
            for (ItemData item : baseMaterialsList.items) {
                if (item.hasTag("wikihide")) continue;
                items.add(processItem(item));
            }
        }
        
        return items;
    }
    
    private static List<Map<String, Object>> getAnimalMaterials(List<Map<String, Object>> baseMaterials) {
        List<Map<String, Object>> items = new ArrayList<>();
        
        // Collects the keys of the already processed base materials so this section does not
        // repeat them.
        List<String> baseKeys = baseMaterials.stream()
            .map(item -> (String) item.get("key"))
            .collect(Collectors.toList());
        
        // An item typed as both materials and mineral is left out here and listed only in the
        // minerals section.
        List<ItemData> materialItems = ItemBank.instance.items.values().stream()
            .filter(x -> x.isType("materials"))
            .filter(x -> !x.isType("mineral"))
            .filter(x -> !baseKeys.contains(x.key))
            .filter(x -> !x.hasTag("wikihide"))
            .collect(Collectors.toList());
        
        for (ItemData item : materialItems) {
            items.add(processItem(item));
        }
        
        return items;
    }
    
    private static List<Map<String, Object>> getMinerals() {
        List<Map<String, Object>> items = new ArrayList<>();
        
        // Any item of type mineral qualifies, whether or not it is also of type materials.
        List<ItemData> mineralItems = ItemBank.instance.items.values().stream()
            .filter(x -> x.isType("mineral"))
            .filter(x -> !x.hasTag("wikihide"))
            .collect(Collectors.toList());
        
        for (ItemData item : mineralItems) {
            items.add(processItem(item));
        }
        
        return items;
    }
    
    /**
     * Processes an ItemData into a template-ready map format.
     * Handles image saving, tooltip generation, and data conversion.
     */
    private static Map<String, Object> processItem(ItemData item) {
        // Save item image
        BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
        // Nearest-neighbour scaling doubles both sides, for example 16x16 to 32x32.
        BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
        CreateWikiUtil.writeImage("items/materials/images", scaled, item.key);
        
        // Save item tooltip
        BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
        // The tooltip file uses the item key plus a _tooltip suffix, beside the icon saved under
        // the plain key.
        CreateWikiUtil.writeImage("items/materials/images", tooltipImage, item.key + "_tooltip");
        
        // Create item map for template
        Map<String, Object> itemMap = new HashMap<>();
        itemMap.put("name", item.name);
        itemMap.put("key", item.key);
        itemMap.put("description", item.description);
        // hasIcon reflects whether the item defines an icon, while iconKey is always the item key
        // used for the file names.
        itemMap.put("hasIcon", item.icon != null);
        itemMap.put("iconKey", item.key);
        itemMap.put("weight", item.weight);
        itemMap.put("hasTooltip", true);
        // Always an Integer, 0 when priceDetails is missing, which the casts in the section sorts
        // depend on.
        itemMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
        
        // Get used in data
        String usedInHtml = CreateWikiUtil.getUsedInHtml(item.key);
        itemMap.put("usedIn", usedInHtml);
        
        return itemMap;
    }
}
