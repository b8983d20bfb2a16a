/*
 * Builds the weapon section of a static wiki from the item bank by filling FreeMarker data models
 * and rendering them to HTML. generateWeaponsIndexPage renders one index page that lists weapon
 * types in four categories, and addWeaponTypeWithIcon picks and writes a doubled-size icon for
 * each type. generateWeaponPage renders one page per type, and addWeapons writes each listed
 * item's icon and tooltip images and collects its stats and bonuses. The relative links, such as
 * wikiRoot and the breadcrumb urls, are fixed strings that depend on each page's folder depth, so
 * the two page methods use different prefixes. isChildItem checks the same nine type keys and the
 * wikihide tag as a standalone test.
 */
package wiki;

import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.weaponbonuses.WeaponBonus;

import freemarker.template.Configuration;

import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CreateWikiWeapons {
    public static void generateWeaponsIndexPage(Configuration cfg) {
        HashMap<String, Object> dataModel = new HashMap<>();
        // wikiRoot climbs three levels while the Home crumb climbs two and Items climbs one. These
        // are fixed strings, so moving the output path below means updating them together.
        dataModel.put("wikiRoot", "../../../");
        dataModel.put("currentPage", "weapons");
        dataModel.put("currentPageParent", "weapons");
        dataModel.put("currentPageTitle", "Weapons");
        dataModel.put("pageTitle", "Weapons - The Doors of Trithius");
        
        // Create breadcrumbs: Home > Items > Weapons
        ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
        
        HashMap<String, Object> homeMap = new HashMap<>();
        homeMap.put("title", "Home");
        homeMap.put("url", "../../");
        breadcrumbs.add(homeMap);
        
        HashMap<String, Object> itemsMap = new HashMap<>();
        itemsMap.put("title", "Items");
        itemsMap.put("url", "../");
        breadcrumbs.add(itemsMap);
        
        HashMap<String, Object> weaponsMap = new HashMap<>();
        weaponsMap.put("title", "Weapons");
        // The last crumb is the page itself and gets an empty url.
        weaponsMap.put("url", "");
        breadcrumbs.add(weaponsMap);
        
        dataModel.put("breadcrumbs", breadcrumbs);
        
        // Create weapon categories
        ArrayList<Map<String, Object>> weaponCategories = new ArrayList<>();
        
        // Blades category
        HashMap<String, Object> bladesCategory = new HashMap<>();
        // Each category map holds a name, an empty description and a 'weapons' list. Each entry's
        // url is type + '/', which only resolves if generateWeaponPage is called with that same
        // type key.
        bladesCategory.put("name", "Blades");
        bladesCategory.put("description", "");
        ArrayList<Map<String, Object>> bladeTypes = new ArrayList<>();
        addWeaponTypeWithIcon(bladeTypes, "dagger", "Daggers");
        addWeaponTypeWithIcon(bladeTypes, "sword", "Swords");
        addWeaponTypeWithIcon(bladeTypes, "axe", "Axes");
        bladesCategory.put("weapons", bladeTypes);
        weaponCategories.add(bladesCategory);
        
        // Bludgeons category
        HashMap<String, Object> bludgeonsCategory = new HashMap<>();
        bludgeonsCategory.put("name", "Bludgeons");
        bludgeonsCategory.put("description", "");
        ArrayList<Map<String, Object>> bludgeonTypes = new ArrayList<>();
        addWeaponTypeWithIcon(bludgeonTypes, "mace", "Maces");
        addWeaponTypeWithIcon(bludgeonTypes, "staff", "Staffs");
        addWeaponTypeWithIcon(bludgeonTypes, "flail", "Flails");
        bludgeonsCategory.put("weapons", bludgeonTypes);
        weaponCategories.add(bludgeonsCategory);
        
        // Ranged category
        HashMap<String, Object> rangedCategory = new HashMap<>();
        rangedCategory.put("name", "Ranged");
        rangedCategory.put("description", "");
        ArrayList<Map<String, Object>> rangedTypes = new ArrayList<>();
        addWeaponTypeWithIcon(rangedTypes, "bow", "Bows");
        addWeaponTypeWithIcon(rangedTypes, "crossbow", "Crossbows");
        rangedCategory.put("weapons", rangedTypes);
        weaponCategories.add(rangedCategory);
        
        // Unarmed category
        HashMap<String, Object> unarmedCategory = new HashMap<>();
        unarmedCategory.put("name", "Unarmed");
        unarmedCategory.put("description", "");
        ArrayList<Map<String, Object>> unarmedTypes = new ArrayList<>();
        addWeaponTypeWithIcon(unarmedTypes, "unarmed", "Fist Weapons");
        unarmedCategory.put("weapons", unarmedTypes);
        weaponCategories.add(unarmedCategory);
        
        dataModel.put("weaponCategories", weaponCategories);
        
        // Rendering happens only after the model is complete; by then every icon_<type> image has
        // already been written by addWeaponTypeWithIcon.
        String outputPath = CreateWikiUtil.getOutputPath("items/weapons", "index.html");
        CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "weapons_index.ftl");
    }
    
    /**
     * Appends one entry to list with the type, display name, relative url and icon fields. The
     * icon comes from the first item whose type matches, in the iteration order of the bank's
     * values, not by level or name. The image is scaled to twice its width and height with
     * nearest-neighbour sampling (for example 16x16 becomes 32x32) and saved as icon_<type> in
     * items/weapons/images. When no item has the type, hasIcon is false and iconKey is empty, so
     * the template can leave the image out.
     */
    private static void addWeaponTypeWithIcon(ArrayList<Map<String, Object>> list, String type, String name) {
        HashMap<String, Object> weaponType = new HashMap<>();
        weaponType.put("type", type);
        weaponType.put("name", name);
        weaponType.put("url", type + "/");
        
        // Get the first weapon of this type to use its icon
        ItemData firstItem = ItemBank.instance.items.values().stream()
            .filter(x -> x.isType(type))
            .findFirst()
            .orElse(null);
        
        if (firstItem != null) {
            // Get icon
            BufferedImage image = ImageBank.instance.getImageSafe(firstItem.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            String iconKey = "icon_" + type;
            CreateWikiUtil.writeImage("items/weapons/images", scaled, iconKey);
            weaponType.put("iconKey", iconKey);
            weaponType.put("hasIcon", true);
        } else {
            weaponType.put("iconKey", "");
            weaponType.put("hasIcon", false);
        }
        
        list.add(weaponType);
    }
    
    /**
     * Renders the page into the type's own folder, one level deeper than the index, so wikiRoot
     * and every breadcrumb url gain one more '../'. weaponType is the item type key, used for
     * filtering and folder names. weaponTitle is only display text, yet it is the value stored
     * under the model key 'weaponType'.
     */
    public static void generateWeaponPage(Configuration cfg, String weaponType, String weaponTitle) {
        HashMap<String, Object> dataModel = new HashMap<>();
        dataModel.put("wikiRoot", "../../../../");
        dataModel.put("currentPage", weaponType);
        dataModel.put("currentPageParent", "weapons");
        dataModel.put("currentPageTitle", weaponTitle);
        dataModel.put("pageTitle", weaponTitle + " - The Doors of Trithius");
        dataModel.put("weaponType", weaponTitle);
        
        // Create breadcrumbs: Home > Items > Weapons > <Weapon Type>
        ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
        
        HashMap<String, Object> homeMap = new HashMap<>();
        homeMap.put("title", "Home");
        homeMap.put("url", "../../../");
        breadcrumbs.add(homeMap);
        
        HashMap<String, Object> itemsMap = new HashMap<>();
        itemsMap.put("title", "Items");
        itemsMap.put("url", "../../");
        breadcrumbs.add(itemsMap);
        
        HashMap<String, Object> weaponsMap = new HashMap<>();
        weaponsMap.put("title", "Weapons");
        weaponsMap.put("url", "../");
        breadcrumbs.add(weaponsMap);
        
        HashMap<String, Object> weaponMap = new HashMap<>();
        weaponMap.put("title", weaponTitle);
        weaponMap.put("url", "");
        breadcrumbs.add(weaponMap);
        
        dataModel.put("breadcrumbs", breadcrumbs);
        
        // addWeapons writes every item image and fills 'items' before the template is processed.
        addWeapons(dataModel, weaponType);
        
        String outputPath = CreateWikiUtil.getOutputPath("items/weapons/" + weaponType, "index.html");
        CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "weapon.ftl");
    }
    
    /**
     * Check if an item is a weapon that is shown on the wiki.
     * 
     * @param item The item to check
     * @return true if the item is a weapon and not tagged wikihide, false otherwise
     */
    public static boolean isChildItem(ItemData item) {
        // The hide tag is checked first, so a tagged item is excluded whatever its type.
        if (item.hasTag("wikihide"))
            return false;
        
        // An item counts if it has any one of the nine type keys that the index page lists.
        boolean isWeapon = item.isType("dagger") || item.isType("sword") || item.isType("axe") ||
                          item.isType("mace") || item.isType("staff") || item.isType("flail") ||
                          item.isType("bow") || item.isType("crossbow") || item.isType("unarmed");
        
        return isWeapon;
    }
    
    /**
     * Fills the 'items' entry of dataModel with one map per shown item of weaponType, ordered by
     * ascending level requirement. Items with equal levels have no further tiebreak. Hidden items
     * are dropped inside the loop rather than in the stream, so they are sorted but produce no map
     * and no images.
     */
    private static void addWeapons(Map<String, Object> dataModel, String weaponType) {
        ArrayList<Map<String, Object>> items = new ArrayList<>();

        List<ItemData> weapons = ItemBank.instance.items.values().stream().sorted(Comparator.comparingInt(x->x.levelRequirement))
            .filter(x -> x.isType(weaponType)).collect(Collectors.toList());
        
        for (ItemData item : weapons) {
            // Skip items tagged with wikihide
            if (item.hasTag("wikihide"))
                continue;
            
            // Get icon
            BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            // The icon and tooltip both go into the type's own images folder. Their file names are
            // derived from item.key, with '_tooltip' appended for the tooltip.
            CreateWikiUtil.writeImage("items/weapons/" + weaponType + "/images", scaled, item.key);
            
            // Get tooltip
            BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
            CreateWikiUtil.writeImage("items/weapons/" + weaponType + "/images", tooltipImage, item.key + "_tooltip");
            
            HashMap<String, Object> map = new HashMap<>();
            // icon, iconKey and key all carry item.key, so the template may read any of the three
            // names.
            map.put("icon", item.key);
            map.put("iconKey", item.key);
            map.put("key", item.key);
            map.put("name", item.name);
            map.put("level", item.levelRequirement);
            map.put("weight", item.weight);
            
            // Get speed with weapon bonuses applied
            double speed = CreateWikiUtil.getStatWithWeaponBonuses(item, DefinedStatModifiers.AttackSpeed);
            map.put("speed", speed);
            
            // Get range with weapon bonuses applied
            double range = CreateWikiUtil.getStatWithWeaponBonuses(item, DefinedStatModifiers.Range);
            map.put("range", range);
            
            // Items without price details show a price of 0.
            map.put("price", (item.priceDetails != null ? item.priceDetails.standardPrice : 0));
            
            // Always include damage
            map.put("minDamage", item.getStat(DefinedStatModifiers.MinimumDamage));
            map.put("maxDamage", item.getStat(DefinedStatModifiers.MaximumDamage));
            
            // Always include tooltip
            map.put("hasTooltip", true);
            
            // If the item's type reports a weapon, the four stats already shown in their own
            // columns are left out of the bonus list so they don't appear twice. For any other
            // item type, every modifier is listed.
            ArrayList<StatModifierType> skipStats = new ArrayList<>();
            if(item.itemType.isWeapon()) {
                skipStats.add(DefinedStatModifiers.MinimumDamage);
                skipStats.add(DefinedStatModifiers.MaximumDamage);
                skipStats.add(DefinedStatModifiers.AttackSpeed);
                skipStats.add(DefinedStatModifiers.Range);
            }
            
            ArrayList<Map<String, Object>> bonuses = new ArrayList<>();
            for (StatModifier mod : item.modifiers) {
                if(skipStats.contains(mod.type))
                    continue;
                
                Map<String, Object> bonus = new HashMap<>();
                // The modifier's type turns the raw amount into display text.
                String text = mod.type.getFormattedText(mod.amount);
                bonus.put("text", text);
                
                bonuses.add(bonus);
            }
            map.put("bonuses", bonuses);
            
            // Add weapon bonuses (status effects and other weapon-specific bonuses)
            ArrayList<Map<String, Object>> weaponBonuses = new ArrayList<>();
            // A bonus with a status effect is marked isMechanic and carries only its name. Any
            // other bonus lists its own stat modifiers, so the 'modifiers' key exists only when
            // isMechanic is false.
            for (WeaponBonus weaponBonus : item.weaponBonuses) {
                HashMap<String, Object> wbMap = new HashMap<>();
                wbMap.put("name", weaponBonus.name);
                
                // Check if it's a mechanical bonus (has status effect)
                if (weaponBonus.statusEffect != null) {
                    wbMap.put("isMechanic", true);
                } else {
                    wbMap.put("isMechanic", false);
                    
                    // Add stat modifiers for regular weapon bonuses
                    ArrayList<Map<String, Object>> wbModifiers = new ArrayList<>();
                    for (StatModifier mod : weaponBonus.modifiers) {
                        HashMap<String, Object> modMap = new HashMap<>();
                        modMap.put("text", mod.type.getFormattedText(mod.amount));
                        wbModifiers.add(modMap);
                    }
                    wbMap.put("modifiers", wbModifiers);
                }
                
                weaponBonuses.add(wbMap);
            }
            map.put("weaponBonuses", weaponBonuses);
            
            items.add(map);
        }
        
        dataModel.put("items", items);
    }
}
