/*
 * Builds and renders the wiki's armor index page through a FreeMarker data model.
 * generateArmorPage sets the page metadata and breadcrumbs, then addArmorSets fills
 * "armorCategories", and only then is armor.ftl rendered to items/armor/index.html. addArmorSets
 * looks up each hard-coded set by its item list key and writes a doubled icon and a tooltip image
 * for every item it shows. It places each set in its category. Armor that no set covered is then
 * collected into an "Other Items" group under the "unique" category. Tooltip images come from the
 * game's own ItemToolTip, so the game context must be in place before this runs.
 */
package wiki;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.items.EquipType;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.gui.inventory.ItemToolTip;

import freemarker.template.Configuration;

import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CreateWikiArmor {
    
    /**
     * Each breadcrumb is a map with "title" and "url", and the urls are relative to the page's
     * folder. The last breadcrumb has an empty url because it is the current page.
     */
    public static void generateArmorPage(Configuration cfg) {
        Map<String, Object> dataModel = new HashMap<>();
        
        // Add page metadata
        dataModel.put("wikiRoot", "../../../");
        dataModel.put("currentPage", "armor");
        dataModel.put("currentPageParent", "armor");
        dataModel.put("currentPageTitle", "Armor");
        dataModel.put("pageTitle", "Armor - The Doors of Trithius");
        
        // Add breadcrumbs
        List<Map<String, Object>> breadcrumbs = new ArrayList<>();
        Map<String, Object> homeBreadcrumb = new HashMap<>();
        homeBreadcrumb.put("title", "Home");
        homeBreadcrumb.put("url", "../../");
        breadcrumbs.add(homeBreadcrumb);
        
        Map<String, Object> itemsBreadcrumb = new HashMap<>();
        itemsBreadcrumb.put("title", "Items");
        itemsBreadcrumb.put("url", "../");
        breadcrumbs.add(itemsBreadcrumb);
        
        Map<String, Object> currentBreadcrumb = new HashMap<>();
        currentBreadcrumb.put("title", "Armor");
        currentBreadcrumb.put("url", "");
        breadcrumbs.add(currentBreadcrumb);
        
        dataModel.put("breadcrumbs", breadcrumbs);

        // This must run before processTemplate because it adds "armorCategories" to the model the
        // template reads.
        addArmorSets(dataModel);
        String outputPath = CreateWikiUtil.getOutputPath("items/armor", "index.html");
        CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "armor.ftl");
    }

    private static void addArmorSets(Map<String, Object> dataModel) {
        // Create ordered categories
        LinkedHashMap<String, Map<String, Object>> categories = new LinkedHashMap<>();
        createCategory(categories, "heavy_armor", "Heavy Armor (standard)", ""); // Multiple heavy armour sets
        createCategory(categories, "heavy_armor_special", "Heavy Armor (special)", "");
        createCategory(categories, "medium_armor", "Medium Armor (standard)", "");
        createCategory(categories, "medium_armor_special", "Medium Armor (special)", "");
        createCategory(categories, "light_armor", "Light Armor (standard)", "");
        createCategory(categories, "woodsman_armor", "Woodsman Armor", "");
        createCategory(categories, "archer_armor", "Archer Armor", "");
        createCategory(categories, "robes", "Mage Robes", "");
        createCategory(categories, "unique", "Unique", "");
        createCategory(categories, "faction_armor", "Faction Armor", "");
        createCategory(categories, "clothing", "Clothing", "");

        // Create armor set definitions
        LinkedHashMap<String, ArmorSetDefinition> sets = new LinkedHashMap<>();

        // Heavy Armor (standard) -------------------------------------------------------------------------------------------------------------------------------------------------        
        addArmorSet(sets, "heavy_armor", "heavy_t1", "Makeshift (T1)", "");
        addArmorSet(sets, "heavy_armor", "soldier_set", "Soldier (T2)", "");
        addArmorSet(sets, "heavy_armor", "vanguard_set", "Vanguard (T3)", "");
        addArmorSet(sets, "heavy_armor", "adamant_set", "Adamant (T4)", "");
        addArmorSet(sets, "heavy_armor", "felforged_set", "Felforged (T5)", "");

        // Heavy Armor (special) -------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "heavy_armor_special", "lamellar_set", "Lamellar (T2.5)", "");
        addArmorSet(sets, "heavy_armor_special", "knight_set", "Knight (T2.5)", "");
        addArmorSet(sets, "heavy_armor_special", "banded_set", "Banded (T3.5)", "");
        addArmorSet(sets, "heavy_armor_special", "crimson_set", "Crimson (T3.5)", "");
        addArmorSet(sets, "heavy_armor_special", "impervious_set", "Impervious (T3.5)", "");
        
        // Medium Armor (standard) -------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "medium_armor", "medium_t1", "Makeshift (T1)", "");
        addArmorSet(sets, "medium_armor", "chain_set", "Chain (T2)", "");
        addArmorSet(sets, "medium_armor", "brigandine_set", "Brigandine (T3)", "");
        addArmorSet(sets, "medium_armor", "scale_set", "Scale (T4)", "");
        addArmorSet(sets, "medium_armor", "ringmail_set", "Ringmail (T5)", "");

        // Medium Armor (special) -------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "medium_armor_special", "mercenary_set", "Mercenary (T2)", "");
        addArmorSet(sets, "medium_armor_special", "meshweave_set", "Meshweave (T3.5)", "");
        addArmorSet(sets, "medium_armor_special", "bonesplint_set", "Bonesplint (T4.5)", "");
        addArmorSet(sets, "medium_armor_special", "berserker_set", "Berserker (T2.5)", "");
        
        // Light Armor -------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "light_armor", "padded_set", "Padded (T1)", "");
        addArmorSet(sets, "light_armor", "leather_set", "Leather (T2)", "");
        addArmorSet(sets, "light_armor", "savage_set", "Savage (T3)", "");
        addArmorSet(sets, "light_armor", "emberhide_set", "Emberhide (T4)", "");
        addArmorSet(sets, "light_armor", "wyrmskin_set", "Wyrmskin (T5)", "");
        
        // Woodsman Armor -------------------------------------------------------------------------------------------------------------------------------------------------        
        addArmorSet(sets, "woodsman_armor", "traveller_set", "Traveller (T1)", "");
        addArmorSet(sets, "woodsman_armor", "poacher_set", "Poacher (T2)", "");
        addArmorSet(sets, "woodsman_armor", "hunter_set", "Hunter (T3)", "");
        addArmorSet(sets, "woodsman_armor", "woodsmans_set", "Woodsman (T4)", "");
        
        // Archer Armor -------------------------------------------------------------------------------------------------------------------------------------------------        
        addArmorSet(sets, "archer_armor", "archer_set", "Archer (T2)", "");
        addArmorSet(sets, "archer_armor", "marksman_set", "Marksman (T3)", "");
        addArmorSet(sets, "archer_armor", "sharpshooter_set", "Sharpshooter (T4)", "");

        // Unique -------------------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "unique", "plague_set", "Plague (T2)", "");
        addArmorSet(sets, "unique", "banditelite_set", "Bandite Elite (T4)", "");

        // Robes -------------------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "robes", "robes_all", "Robes", "");

        // Faction Armor ---------------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "faction_armor", "governor_greenhaven_set", "Greenhaven Governor", "");
        addArmorSet(sets, "faction_armor", "governor_aridax_set", "Aridax Governor", "");
        addArmorSet(sets, "faction_armor", "governor_stonewardens_set", "Stonewardens Governor", "");
        addArmorSet(sets, "faction_armor", "stonewardens_set", "Stonewardens (T3)", "");

        // Clothing -------------------------------------------------------------------------------------------------------------------------------------------------------------
        addArmorSet(sets, "clothing", "peasant_set", "Peasant", "");
        addArmorSet(sets, "clothing", "clothing_set", "Common", "");
        addArmorSet(sets, "clothing", "civilian_set", "Civilian", "");
        addArmorSet(sets, "clothing", "farmer_set", "Farmer", "");
        addArmorSet(sets, "clothing", "worker_set", "Worker", "");


        // Process each set
        List<ItemData> processedItems = new ArrayList<>();        
        
        for (Map.Entry<String, ArmorSetDefinition> entry : sets.entrySet()) {
            String key = entry.getKey();
            ArmorSetDefinition definition = entry.getValue();
            
            ItemList itemList = ItemListBank.instance.get(key);
            // A set whose item list is missing or empty is skipped entirely, so no empty set is
            // added to any category.
            if (itemList == null || itemList.items.isEmpty()) continue;
            
            Map<String, Object> setData = new HashMap<>();
            setData.put("name", definition.name);
            setData.put("key", key);
            setData.put("description", definition.description);
            
            List<Map<String, Object>> setItems = new ArrayList<>();
            for (ItemData item : itemList.items) {
                // Hidden items are neither shown nor added to processedItems. The remainder pass
                // also filters out "wikihide", so these items never appear on the page.
                if (item.hasTag("wikihide")) continue;
                processedItems.add(item);
                BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
                // Icons are scaled to twice their size with nearest-neighbour sampling, keeping
                // the pixel edges sharp. For example, a 16x16 icon becomes 32x32. The scaled icon
                // is saved under the item key and the tooltip under key plus "_tooltip", which is
                // how the template finds both images.
                BufferedImage scaledImage = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
                CreateWikiUtil.writeImage("items/armor/images", scaledImage, item.key);
                BufferedImage tooltip = getItemTooltip(item);
                CreateWikiUtil.writeImage("items/armor/images", tooltip, item.key + "_tooltip");
                
                Map<String, Object> itemData = new HashMap<>();
                itemData.put("icon", item.key);
                itemData.put("iconKey", item.key);  
                itemData.put("key", item.key);
                itemData.put("name", item.name);                
                itemData.put("weight", item.weight);
                // Items without price details show a price of 0.
                itemData.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
                itemData.put("hasTooltip", true);

                StatModifierType physicalResistGlyph = DefinedStatModifiers.PhysicalResist;
                StatModifierType protection = DefinedStatModifiers.Protection;
                
                ArrayList<StatModifierType> skipStats = new ArrayList<>();
                // Protection and physical resist of armor items are left out of the bonus list
                // because they are given their own fields below. Non-armor items in a list keep
                // those stats among their bonuses as well.
                if (item.itemType.isArmor()) {
                    skipStats.add(physicalResistGlyph);
                    skipStats.add(protection);
                }

                ArrayList<Map<String, Object>> bonuses = new ArrayList<>();
                for (StatModifier m : item.modifiers) {
                    if (skipStats.contains(m.type)) continue;

                    Map<String, Object> bonus = new HashMap<>();
                    bonus.put("text", m.type.getFormattedText(m.amount));
                    bonuses.add(bonus);
                }

                itemData.put("protection", CreateWikiUtil.getItemStatForDisplay(item, DefinedStatModifiers.Protection));
                itemData.put("physicalResist", CreateWikiUtil.getItemStatForDisplay(item, DefinedStatModifiers.PhysicalResist));
                
                String slot = getArmorSlot(item);
                itemData.put("type", slot);
                itemData.put("bonuses", bonuses);
                
                setItems.add(itemData);
            }

            // Sort items by slot type
            setItems.sort(Comparator.comparing(item -> ((String) item.get("type"))));
                      
            setData.put("items", setItems);
            
            // Add set to its category
            Map<String, Object> category = categories.get(definition.category);
            if (category != null) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> categorySets = (List<Map<String, Object>>) category.get("sets");
                categorySets.add(setData);
            }
        }

        // Collect all armor items not included in any set and add to unique category
        List<Map<String, Object>> remainderItems = new ArrayList<>();
        StatModifierType physicalResistGlyph = DefinedStatModifiers.PhysicalResist;
        StatModifierType protection = DefinedStatModifiers.Protection;

        // Remainder candidates are every armor item in ItemBank that is not an off-hand item. Any
        // of these not already shown in a set, and not tagged "wikihide", are written out the same
        // way as set items.
        for (ItemData item : ItemBank.instance.items.values().stream().filter(x -> x.itemType.isArmor()).filter(x -> x.itemType.equipType != EquipType.OffHand).collect(Collectors.toList())) {
            if (item.itemType.isArmor() && !processedItems.contains(item) && !item.hasTag("wikihide")) {
                // Create item data for remainder section
                BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
                BufferedImage scaledImage = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
                CreateWikiUtil.writeImage("items/armor/images", scaledImage, item.key);
                BufferedImage tooltip = getItemTooltip(item);
                CreateWikiUtil.writeImage("items/armor/images", tooltip, item.key + "_tooltip");
                
                Map<String, Object> itemData = new HashMap<>();
                itemData.put("icon", item.key);
                itemData.put("iconKey", item.key);  
                itemData.put("key", item.key);
                itemData.put("name", item.name);                
                itemData.put("weight", item.weight);
                itemData.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
                itemData.put("hasTooltip", true);
                
                // Both stats are always skipped here, because the stream filter already kept only
                // armor.
                ArrayList<StatModifierType> skipStats = new ArrayList<>();
                skipStats.add(physicalResistGlyph);
                skipStats.add(protection);

                ArrayList<Map<String, Object>> bonuses = new ArrayList<>();
                for (StatModifier m : item.modifiers) {
                    if (skipStats.contains(m.type)) continue;

                    Map<String, Object> bonus = new HashMap<>();
                    bonus.put("text", m.type.getFormattedText(m.amount));
                    bonuses.add(bonus);
                }

                itemData.put("protection", CreateWikiUtil.getItemStatForDisplay(item, DefinedStatModifiers.Protection));
                itemData.put("physicalResist", CreateWikiUtil.getItemStatForDisplay(item, DefinedStatModifiers.PhysicalResist));

                String slot = getArmorSlot(item);
                itemData.put("type", slot);
                itemData.put("bonuses", bonuses);

                remainderItems.add(itemData);
            }
        }

        // Sort remainder items
        remainderItems.sort(Comparator.comparing(item -> ((String) item.get("type"))));

        // Add remainder items to unique category - use existing unique category
        Map<String, Object> uniqueCategory = categories.get("unique");
        if (uniqueCategory != null && !remainderItems.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> uniqueSets = (List<Map<String, Object>>) uniqueCategory.get("sets");
            
            Map<String, Object> remainderSet = new HashMap<>();
            remainderSet.put("name", "Other Items");
            remainderSet.put("key", "other_items");
            remainderSet.put("description", "Miscellaneous armor items");
            remainderSet.put("items", remainderItems);
            
            uniqueSets.add(remainderSet);
        }

        // Convert categories to list for template
        List<Map<String, Object>> categoryList = new ArrayList<>();
        for (Map<String, Object> category : categories.values()) {
            categoryList.add(category);
        }
        dataModel.put("armorCategories", categoryList);
    }
    
    /**
     * True for armor items that are not of type "shield" and not tagged "wikihide".
     */
    public static boolean isChildItem(ItemData item) {
		return item.itemType.isArmor() && !item.isType("shield") && !item.hasTag("wikihide");
	}

    /**
     * Each category gets its own empty, mutable "sets" list, which addArmorSets later appends to
     * through category.get("sets"). Creating the same key twice replaces the earlier category.
     */
    private static void createCategory(Map<String, Map<String, Object>> categories, String key, String name, String description) {
        Map<String, Object> category = new HashMap<>();
        category.put("key", key);
        category.put("name", name);
        category.put("description", description);
        category.put("sets", new ArrayList<Map<String, Object>>());
        categories.put(key, category);
    }

    private static void addArmorSet(Map<String, ArmorSetDefinition> sets, String category, String key, String name, String description) {
        sets.put(key, new ArmorSetDefinition(category, name, description));
    }

    /**
     * Holds a set's category key, its display name and its description. The set's item list key is
     * kept as the map key in "sets".
     */
    private static class ArmorSetDefinition {
        public final String category;
        public final String name;
        public final String description;
        
        public ArmorSetDefinition(String category, String name, String description) {
            this.category = category;
            this.name = name;
            this.description = description;
        }
    }

    /**
     * The item type name serves both as the shown slot and as the sort key for items within a set.
     */
    private static String getArmorSlot(ItemData item) {
        return item.itemType.name;
    }

	/**
	 * Renders the tooltip by building the game's ItemToolTip for a stack of one at position 0,0,
	 * and returns its image. Weight is recalculated first so the tooltip shows the stack's
	 * computed weight. The tooltip relies on GameContextService.serviceLocator being set up.
	 */
	private static BufferedImage getItemTooltip(ItemData itemData) {
		GameContextService instance = GameContextService.serviceLocator;
		// Create tooltip image
		ItemStack x = new ItemStack(itemData, 1);
		x.recalculateWeight();
		ItemToolTip tooltip = new ItemToolTip(0, 0, x, instance);
		return tooltip.image;
	}
}
