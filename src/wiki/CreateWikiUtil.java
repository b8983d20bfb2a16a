/*
 * Static helpers shared by the wiki generators turn loaded game data into HTML snippets,
 * FreeMarker data maps, PNG images and written pages. A lazily built index maps "Type:key" strings
 * to XML objects gathered by reflection from LoadPreloadFiles.moduleCaches. It is filled on the
 * first findCachedXml call and reused afterwards. Recipe, enchantment and effect helpers rescan
 * RecipeBank, EnchantmentBank and item data on every call, and item links share
 * determineItemCategory so paths follow the category folder layout. Most output paths are rooted
 * at getBaseOutputPath, which depends on the JVM working directory, and the tooltip, description,
 * effect and study helpers need GameContextService.serviceLocator to be set.
 */
package wiki;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatDisplayType;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityData;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.Requirement;
import dot.data.weaponbonuses.WeaponBonus;
import dot.gui.abilities.AbilityToolTip;
import dot.gui.inventory.ItemToolTip;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.loading.filecache.FileCache;
import dot.loading.loaders.LoadPreloadFiles;
import dot.loading.xml.items.StatusEffectXml;
import dot.services.study.StudyService;

import freemarker.template.Configuration;
import freemarker.template.Template;

import dalrovel.StringUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Shared utility functions for wiki generation
 */
public class CreateWikiUtil {
    
    // Cache for XML metadata lookups, keyed by type:key
    private static Map<String, Object> xmlMetaCache = null;
    
    /**
     * Build the XML meta cache from all loaded XML files.
     * This is called once and cached for all subsequent lookups.
     */
    private static void buildXmlMetaCache() {
        // The null check is the only guard, so the index is built on the first findCachedXml call
        // and reused from then on. Nothing in this class sets the field back to null, so XML added
        // to LoadPreloadFiles.moduleCaches after that first call is never indexed.
        if (xmlMetaCache != null) {
            return; // Already built
        }
        
        // Keys are "Type:key"; for example, an ItemXml with key "iron_sword" is stored as
        // "Item:iron_sword". A duplicate qualified key from another module or file overwrites the
        // earlier one, so the entry indexed last, in map iteration order, wins.
        xmlMetaCache = new HashMap<>();
        
        // Iterate through all module caches to build a comprehensive lookup
        for (Map.Entry<String, FileCache> cacheEntry : LoadPreloadFiles.moduleCaches.entrySet()) {
            FileCache moduleCache = cacheEntry.getValue();
            // A module with no cache or no xmlFiles contributes nothing instead of failing the
            // whole build.
            if (moduleCache == null || moduleCache.xmlFiles == null) {
                continue;
            }
            
            indexXmlFiles(moduleCache.xmlFiles, xmlMetaCache);
        }
        
        System.out.println("Built XML meta cache with " + xmlMetaCache.size() + " entries");
    }
    
    /**
     * Index all XML files into the cache using a qualified key (type:key)
     */
    private static void indexXmlFiles(Map<String, Object> xmlFiles, Map<String, Object> cache) {
        // Each xmlFiles value is either a flat ArrayList of XML objects or a wrapper object whose
        // public array fields hold them, and the two shapes need different traversal.
        for (Map.Entry<String, Object> entry : xmlFiles.entrySet()) {
            Object cached = entry.getValue();
            
            if (cached instanceof ArrayList) {
                indexArrayList((ArrayList<?>) cached, cache);
            } else {
                indexWrapper(cached, cache);
            }
        }
    }
    
    /**
     * Index objects in an ArrayList using type:key as the cache key
     */
    private static void indexArrayList(ArrayList<?> list, Map<String, Object> cache) {
        // Null items and items with no extractable key are skipped, and ArrayList items are not
        // searched for nested XML, unlike items in wrapper arrays.
        for (Object item : list) {
            if (item != null) {
                String key = extractKey(item);
                String typeKey = getTypeKey(item);
                if (key != null) {
                    // The type part comes from each object's runtime class, not from the list it
                    // sits in, so a mixed list indexes every object under its own type.
                    cache.put(typeKey + ":" + key, item);
                }
            }
        }
    }
    
    /**
     * Index objects within a wrapper class
     */
    private static void indexWrapper(Object wrapper, Map<String, Object> cache) {
        // Any reflection exception ends the scan of this wrapper but keeps the entries already put
        // into the cache.
        try {
            // Access all public fields that are arrays of objects (XML type arrays)
            Field[] fields = wrapper.getClass().getFields();
            // getFields returns only public fields, inherited ones included, so arrays held in
            // private fields are never indexed.
            for (Field field : fields) {
                Class<?> fieldType = field.getType();
                if (fieldType.isArray()) {
                    Object array = field.get(wrapper);
                    if (array != null) {
                        // Objects in these arrays are handed to indexNestedXml even when they have
                        // no key of their own, so their children can still be indexed.
                        Object[] xmlItems = (Object[]) array;
                        for (Object xml : xmlItems) {
                            if (xml != null) {
                                String key = extractKey(xml);
                                String typeKey = getTypeKey(xml);
                                if (key != null) {
                                    cache.put(typeKey + ":" + key, xml);
                                }
                                
                                // Also index nested XML objects
                                indexNestedXml(xml, cache);
                            }
                        }
                    }
                }
            }
            
            // Also check the dataFiles map
            Field dataFilesField = wrapper.getClass().getField("dataFiles");
            // A wrapper without a public dataFiles field makes getField throw
            // NoSuchFieldException, which the catch absorbs. Because the array fields are scanned
            // first, their entries are already in the cache by then.
            Object dataFiles = dataFilesField.get(wrapper);
            if (dataFiles instanceof Map<?, ?>) {
                Map<?, ?> dataFilesMap = (Map<?, ?>) dataFiles;
                for (Map.Entry<?, ?> dataFileEntry : dataFilesMap.entrySet()) {
                    Object dataFile = dataFileEntry.getValue();
                    // Each data file is treated as a wrapper itself, so the recursion descends
                    // through nested dataFiles maps as deep as the data goes.
                    indexWrapper(dataFile, cache);
                }
            }
            
        } catch (Exception e) {
            // Ignore reflection errors during indexing
        }
    }
    
    /**
     * Index nested XML objects found in array fields of dot.loading.xml types
     */
    private static void indexNestedXml(Object xml, Map<String, Object> cache) {
        // Errors are swallowed the same way as in indexWrapper, so the result can be partial.
        try {
            Field[] fields = xml.getClass().getFields();
            for (Field field : fields) {
                Class<?> fieldType = field.getType();
                if (fieldType.isArray()) {
                    Object array = field.get(xml);
                    if (array != null) {
                        Class<?> componentType = fieldType.getComponentType();
                        // Only arrays whose element class name starts with dot.loading.xml are
                        // followed, so arrays of strings or other types are not walked.
                        if (componentType != null && componentType.getName().startsWith("dot.loading.xml")) {
                            Object[] xmlItems = (Object[]) array;
                            for (Object nestedXml : xmlItems) {
                                if (nestedXml != null) {
                                    String key = extractKey(nestedXml);
                                    String typeKey = getTypeKey(nestedXml);
                                    if (key != null) {
                                        cache.put(typeKey + ":" + key, nestedXml);
                                    }
                                    // Recursively index nested objects
                                    indexNestedXml(nestedXml, cache);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore reflection errors
        }
    }
    
    /**
     * Extract a qualified type key (like "Item", "StatusEffect") from an XML class name
     */
    private static String getTypeKey(Object xml) {
        // getSimpleName drops the package, so two XML classes with the same simple name in
        // different packages share one key space in the cache.
        String className = xml.getClass().getSimpleName();
        // Remove 'Xml' suffix to get the base type
        if (className.endsWith("Xml")) {
            // Trims the three-letter suffix, so "StatusEffectXml" becomes "StatusEffect", and a
            // class without the suffix keeps its full simple name. This must stay in step with
            // getTypeKeyFromClass, or lookups will miss.
            return className.substring(0, className.length() - 3);
        }
        return className;
    }
    
    /**
     * Try to extract a key from an XML object using reflection
     */
    private static String extractKey(Object xml) {
        // If the public key field is absent or null, control falls through to the fallback. A
        // non-null value of any type becomes text through toString.
        try {
            // Try to find a 'key' field
            Field field = xml.getClass().getField("key");
            Object value = field.get(xml);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            // No key field
        }
        
        // For StatusEffectXml, try to use the name field
        if (xml instanceof StatusEffectXml) {
            // StatusEffectXml is the only type with a fallback. Its name is lowercased and its
            // whitespace is passed to StringUtils.replaceWhitespace with "_", so lookups must use
            // that same lowercased form.
            try {
                Field nameField = xml.getClass().getField("name");
                Object name = nameField.get(xml);
                if (name != null) {
                    String key = name.toString().toLowerCase();
                    key = StringUtils.replaceWhitespace(key, "_");
                    return key;
                }
            } catch (Exception e) {
                // Name field not found
            }
        }
        
        // Null means the object is not cached under a key of its own, though callers still index
        // its nested arrays.
        return null;
    }

    public static BufferedImage getItemTooltip(ItemData itemData)
    {
        // Reads the global service locator, so the game context must be initialised before any
        // tooltip is built.
        GameContextService service = GameContextService.serviceLocator;
        // The stack holds exactly one item. recalculateWeight runs before the tooltip is
        // constructed so that the weight the tooltip reads is current.
        ItemStack itemStack = new ItemStack(itemData, 1);
        itemStack.recalculateWeight();
        ItemToolTip toolTip = new ItemToolTip(0,0,itemStack,service);
        // The image field is read straight after construction, so the tooltip constructor must
        // leave it filled.
        return toolTip.image;
    }

    public static BufferedImage getAbilityTooltip(AbilityData abilityData)
    {
        GameContextService service = GameContextService.serviceLocator;
        // Same pattern as getItemTooltip but with no stack; the ability data goes to the tooltip
        // directly.
        AbilityToolTip toolTip = new AbilityToolTip(0,0,abilityData,service);
        return toolTip.image;
    }    
    
    /**
     * Process ability description without highlighting upgrades (for abilities page)
     */
    public static String processAbilityDescriptionNoHighlight(String description)
    {
        // Null and empty input both give an empty string, so templates can print the result
        // without checks.
        if (description == null || description.isEmpty()) {
            return "";
        }
        
        // Get the game context to execute dynamic values
        dot.GameContextService service = dot.GameContextService.serviceLocator;
        // A new replacer is made on each call, and dynamic values resolve against the live game
        // context, so the text reflects the current game state.
        DynamicValueReplacer replacer = new DynamicValueReplacer(service);
        
        // Execute dynamic values to get real values
        description = replacer.execute(description);
        
        // Strip out upgrade characters since no highlighting in this context
        description = description.replace("\u2191", "");
        // These markers, like the up arrow removed just above, are deleted rather than converted,
        // so upgraded text shows with no styling on the abilities page.
        description = description.replace("\u2193", "");
        description = description.replace("\u2b83", "");
        
        // Convert formatting tags to HTML
        description = description.replace("[b]", "<strong>");
        // Tags are replaced literally and independently, so an unclosed [b] yields an unclosed
        // strong element. [p] becomes a close-then-open pair that depends on the outer wrapper
        // added below.
        description = description.replace("[/b]", "</strong>");
        description = description.replace("[i]", "<em>");
        description = description.replace("[/i]", "</em>");
        description = description.replace("[p]", "</p><p>");
        description = description.replace("[small]", "<small>");
        description = description.replace("[/small]", "</small>");
        
        // Wrap in a paragraph if paragraph breaks were added
        if (description.contains("[p]") || description.contains("</p>")) {
            // For example, "A[p]B" becomes "A</p><p>B" and then "<p>A</p><p>B</p>", while text
            // without [p] is returned unwrapped.
            description = "<p>" + description + "</p>";
        }
        
        return description;
    }
    
    /**
     * Process the ability description for wiki display, converting markup to HTML
     * and executing dynamic values
     */
    public static String processAbilityDescription(String description)
    {
        // Same null and empty handling as processAbilityDescriptionNoHighlight, but upgrade text
        // is highlighted instead of stripped.
        if (description == null || description.isEmpty()) {
            return "";
        }
        
        // Get the game context to execute dynamic values
        dot.GameContextService service = dot.GameContextService.serviceLocator;
        DynamicValueReplacer replacer = new DynamicValueReplacer(service);
        
        // Execute dynamic values to get real values
        description = replacer.execute(description);
        
        // Replace upgrade characters with [u] markers for special formatting
        description = description.replace("\u2191", "[u]");
        // All three arrow characters turn into the same [u] marker, so only the number of markers
        // matters: a down arrow can close a span opened by an up arrow.
        description = description.replace("\u2193", "[u]");
        description = description.replace("\u2b83", "[u]");
        
        // Process upgrade text markers - they appear in pairs
        boolean inUpgrade = false;
        // The scan toggles on each [u]: "Deals [u]5[u] damage" becomes "Deals <span ...>5</span>
        // damage". An odd number of markers leaves the last span open.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < description.length(); i++) {
            // The bounds test keeps substring from running past the end when fewer than three
            // characters remain.
            if (i + 3 <= description.length() && description.substring(i, i + 3).equals("[u]")) {
                if (inUpgrade) {
                    result.append("</span>");
                    inUpgrade = false;
                } else {
                    result.append("<span style=\"color: #c084fc; font-weight: bold;\">");
                    inUpgrade = true;
                }
                // Together with the loop's own increment, this moves past all three characters of
                // the marker.
                i += 2; // Skip the rest of the [u] tag
            } else {
                result.append(description.charAt(i));
            }
        }
        // Upgrade spans are built before bold and italic tags are converted, so those tags can sit
        // inside or around a highlighted span.
        description = result.toString();
        
        // Convert formatting tags to HTML
        description = description.replace("[b]", "<strong>");
        description = description.replace("[/b]", "</strong>");
        description = description.replace("[i]", "<em>");
        description = description.replace("[/i]", "</em>");
        description = description.replace("[p]", "</p><p>");
        description = description.replace("[small]", "<small>");
        description = description.replace("[/small]", "</small>");
        
        // Wrap in a paragraph if paragraph breaks were added
        if (description.contains("[p]") || description.contains("</p>")) {
            // Uses the same wrapping rule as the no-highlight variant: any converted [p] makes the
            // whole text one paragraph sequence.
            description = "<p>" + description + "</p>";
        }
        
        return description;
    }    

    /**
     * Simplified template processing for common generators
     */
    public static void processTemplate(Configuration cfg, Map<String, Object> dataModel, 
                                     String outputPath, String templateFile) {
        // Takes the full output path as given. Unlike the other processTemplate overload, it
        // creates no directories and rethrows every failure as a RuntimeException, so one bad page
        // stops the run. Its argument order also differs, with the data model second and the
        // template name last.
        Template template = null;
        try {
            template = cfg.getTemplate(templateFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
        // try-with-resources closes the writer, and with it the file stream, even when processing
        // throws. No charset is given, so the writer uses the platform default.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outputPath))) {
            template.process(dataModel, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Get the output path for wiki pages using the base output directory
     */
    public static String getOutputPath(String subFolder, String fileName) {
        // For example, subFolder "weapons" and fileName "index.html" give the base path plus
        // "/weapons/index.html" on a system whose separator is "/".
        String basePath = getBaseOutputPath();
        String outputPath = basePath + File.separator + subFolder + File.separator + fileName;
        
        // Ensure directory exists
        File outputFile = new File(outputPath);
        File outputDir = outputFile.getParentFile();
        // mkdirs creates every missing parent. Its boolean result is ignored, so a failure shows
        // up only when the file is later opened.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        
        return outputPath;
    }
    
    /**
     * Get the base output directory path
     */
    public static String getBaseOutputPath() {
        // The base depends on the directory the JVM started in, resolving to
        // user.dir/src/wiki/output/wiki, so running from any other directory writes somewhere
        // else.
        String projectDir = System.getProperty("user.dir");
        File directoryNew = new File(projectDir);
        String basePath = null;
        try {
          // getCanonicalPath resolves "." and ".." segments and symbolic links. It can throw
          // IOException, which is rethrown unchecked.
          basePath = directoryNew.getCanonicalPath() + 
          File.separator + "src" + File.separator + "wiki" + 
          File.separator + "output" + File.separator + "wiki"; 
           } catch (IOException e) {
            throw new RuntimeException(e);
           }
        return basePath;
    }
    
    /**
     * Write image to the specified path
     */
    public static void writeImage(String path, BufferedImage image, String key) {
        // The image lands at base/path/key.png. To match the links from createItemLink, an item
        // tooltip would need path "weapons/images" and key "sword_tooltip", giving
        // .../weapons/images/sword_tooltip.png.
        String basePath = CreateWikiUtil.getBaseOutputPath();
        String imagePath = basePath + File.separator + path + File.separator + key + ".png";
        
        // Use canonical path
        File imageFile = null;
        try {
            // Canonicalising collapses any ".." in path or key before the parent directory is
            // taken and created.
            imageFile = new File(imagePath).getCanonicalFile();
        } catch (IOException e1) {
            throw new RuntimeException(e1);
        }
        File imageDir = imageFile.getParentFile();
        
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        
        try {
        	// Ensure we're overwriting by deleting first if exists
            if (imageFile.exists()) {
                // The delete result is ignored, and ImageIO.write then creates the file afresh.
                imageFile.delete();
            }
            ImageIO.write(image, "png", imageFile);
        } catch (IOException e) 
        {
            // Write failures are logged and swallowed, unlike the path error above, so generation
            // continues without this image.
            System.err.println("Failed to write image for key: " + key);
            e.printStackTrace();
        }
    }
    
    /**
     * Create directory if it doesn't exist
     */
    public static void createDirectory(String subFolder) {
        // Uses the same base as getOutputPath but creates the folder itself rather than a file's
        // parent, and does not report a mkdirs failure.
        String basePath = CreateWikiUtil.getBaseOutputPath();
        String dirPath = basePath + File.separator + subFolder;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    /**
     * Simplified template processing wrapper
     */
    public static void processTemplate(Configuration cfg, String templateFile, 
                                     String outputFile, Map<String, Object> dataModel) {
        try {
            // outputFile is relative to the base directory, for example
            // "weapons/sword/index.html", and its parent folders are created before the template
            // is loaded.
            String basePath = CreateWikiUtil.getBaseOutputPath();
            String outputPath = basePath + File.separator + outputFile;
            
            // Ensure directory exists
            File file = new File(outputPath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            // The argument order differs from the other overload: here the template name is second
            // and the data model last.
            Template template = cfg.getTemplate(templateFile);
            try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outputPath))) {
                template.process(dataModel, out);
            }
        } catch (Exception e) {
        	// Every failure, a missing template included, is logged and swallowed, so a batch
        	// keeps going past a broken page.
        	System.err.println("Error processing template " + templateFile + ": " + e.getMessage());
        	e.printStackTrace();
        }
    }
    
    /**
     * Create a simple category icon
     */
    public static void createCategoryIcon(String path, String name) {
        // A 64 by 64 image with alpha. Every pixel is filled below with an opaque color, so the
        // result is fully opaque.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, 
            java.awt.image.BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        
        // Simple colored icon based on category
        Color color;
        // Only "weapons" and "armor" get their own colors and any other name is grey. A null name
        // would throw, as a switch on a null String does.
        switch (name) {
            case "weapons": color = new java.awt.Color(150, 50, 50); break;
            case "armor": color = new java.awt.Color(50, 50, 150); break;
            default: color = new java.awt.Color(100, 100, 100); break;
        }
        
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.setColor(java.awt.Color.BLACK);
        // drawRect covers width plus one pixels, so a size of 63 keeps the one-pixel black border
        // inside the 64-pixel image.
        g.drawRect(0, 0, 63, 63);
        g.dispose();
        
        // The category name doubles as the file name, giving base/path/name.png.
        writeImage(path, image, name);
    }
    
    /**
     * Get stat value safely from item
     */
    public static String getItemStatForDisplay(ItemData item, StatModifierType stat) {
        // The raw getStat value goes straight to the stat type's formatter, so both item and stat
        // must be non-null.
        double value = item.getStat(stat);
        return stat.getFormattedText(value, false, false);
    }
    
    /**
     * Get used-in information as HTML string
     * Shows what items can be created from this item and which enchantments use it
     */
    public static String getUsedInHtml(String itemKey) {
        // Both lookups scan the whole RecipeBank and EnchantmentBank on every call.
        List<String> craftingUsedIn = getItemUsedInCraftingRecipes(itemKey);
        List<String> enchantmentUsedIn = getItemUsedInEnchantments(itemKey);
        
        // Combine all "used in" information
        if (craftingUsedIn.isEmpty() && enchantmentUsedIn.isEmpty()) {
            // A single "None" marker covers both sources when neither has a match.
            return "<span class=\"recipe-used-none\">None</span>";
        }
        
        // For example, crafting results "Iron Sword" and "Iron Axe" plus an enchantment label
        // "Keen Enchantment" give two recipe-used-item spans joined by ", ", then a <br>, then one
        // enchantment-used-item span.
        StringBuilder result = new StringBuilder();
        
        // Add crafting recipes
        if (!craftingUsedIn.isEmpty()) {
            for (int i = 0; i < craftingUsedIn.size(); i++) {
                String itemName = craftingUsedIn.get(i);
                result.append("<span class=\"recipe-used-item\">").append(itemName).append("</span>");
                
                // A comma goes only between entries, never after the last one.
                if (i < craftingUsedIn.size() - 1) {
                    result.append(", ");
                }
            }
        }
        
        // Add enchantments
        if (!enchantmentUsedIn.isEmpty()) {
            if (!craftingUsedIn.isEmpty()) {
                result.append("<br>"); // Add line break between sections if both exist
            }
            
            for (int i = 0; i < enchantmentUsedIn.size(); i++) {
                String enchantmentName = enchantmentUsedIn.get(i);
                result.append("<span class=\"enchantment-used-item\">").append(enchantmentName).append("</span>");
                
                if (i < enchantmentUsedIn.size() - 1) {
                    result.append(", ");
                }
            }
        }
        
        return result.toString();
    }
    
    /**
     * Get names of items that can be crafted using the specified item as an ingredient
     */
    private static List<String> getItemUsedInCraftingRecipes(String itemKey) {
        // Output names are collected in RecipeBank iteration order. Duplicates are removed by
        // name, so two different items sharing a name appear once.
        List<String> usedInItems = new ArrayList<>();
        
        // Search all recipes to see if this item is used as an ingredient
        for (Recipe recipe : RecipeBank.instance.items.values()) {
            // Check each crafting option
            for (RecipeCraftingOption craftingOption : recipe.craftingOptions) {
                // Check if this item is used as an ingredient in this crafting option
                boolean isUsedAsIngredient = false;
                // Ingredient lists may be null, but craftingOptions is iterated without a check,
                // so every recipe must have a non-null list.
                if (craftingOption.ingredients != null) {
                    for (RecipeComponent ingredient : craftingOption.ingredients) {
                        // Matching is by exact key equality, and ingredients with a null item are
                        // ignored.
                        if (ingredient.item != null && ingredient.item.key.equals(itemKey)) {
                            isUsedAsIngredient = true;
                            break;
                        }
                    }
                }
                
                // If this item is used as an ingredient, add the output items
                if (isUsedAsIngredient && craftingOption.output != null && craftingOption.output.item != null) {
                    // An option that uses the item but has no output item adds nothing.
                    String outputName = craftingOption.output.item.name;
                    if (!usedInItems.contains(outputName)) {
                        usedInItems.add(outputName);
                    }
                }
            }
        }
        
        return usedInItems;
    }
    
    /**
     * Get names of enchantments that use this item as an ingredient.
     * Searches the EnchantmentBank
     */
    private static List<String> getItemUsedInEnchantments(String itemKey) {
        // Holds display labels, not keys: each matching enchantment is recorded as its name
        // followed by " Enchantment".
        List<String> enchantmentKeys = new ArrayList<>();
        
        for(Enchantment enchantment: EnchantmentBank.instance.items.values()) {
        	boolean isEnchantment = false;
        	// Enchantments without potencies are skipped, and null potencies and null ingredient
        	// lists inside them are tolerated too.
        	if(enchantment.potencies == null) {
        		continue;
        	}
        	
        	for(EnchantmentPotency potency: enchantment.potencies) {
        		if(potency != null && potency.ingredients != null) {
        			for(RecipeComponent ingred: potency.ingredients) {
        				if(ingred.item != null && ingred.item.key.equals(itemKey)) {
        					isEnchantment = true;
        					break;
        				}
        			}
        			// The two breaks stop at the first potency that uses the item, since one hit
        			// is enough to list the enchantment.
        			if(isEnchantment) {
        				break;
        			}
        		}
        	}
        	
        	if(isEnchantment) {
        		String enchantmentLabel = enchantment.name + " Enchantment";
        		// Deduplicated by label, so enchantments with the same name are shown once.
        		if(!enchantmentKeys.contains(enchantmentLabel)) {
        			enchantmentKeys.add(enchantmentLabel);
        		}
        	}
        }

        
        return enchantmentKeys;
    }
    
    /**
     * Get effects data for an item
     * Returns a map containing immediate effects and status effects data
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getItemEffectsData(ItemData item) {
        // Builds plain maps for a template: an "immediateEffects" list, a "statusEffects" list and
        // a "hasEffects" flag. Entries are added in the order they are meant to display.
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> immediateEffects = new ArrayList<>();
        List<Map<String, Object>> statusEffects = new ArrayList<>();
        
        // Check if item is consumable and add use speed info
        if (item.isConsumable()) {
            Map<String, Object> useSpeed = new HashMap<>();
            // A useSpeed of 0 reads as instant, and any other value is printed raw. The
            // "isUseSpeed" flag lets the template tell this entry apart from real effects.
            if (item.useSpeed == 0) {
                useSpeed.put("description", "Instant use speed");
            } else {
                useSpeed.put("description", "Use speed: " + item.useSpeed);
            }
            useSpeed.put("isUseSpeed", true);
            immediateEffects.add(useSpeed);
        }
        
        // Process immediate effects
        if (item.immediateEffects != null && !item.immediateEffects.isEmpty()) {
            for (ImmediateEffectReference effect : item.immediateEffects) {
                String description = effect.getDescription(GameContextService.serviceLocator);
                // Effects whose description is null or empty are dropped here, whereas
                // getItemEffectsHtml falls back to the effect's type key.
                if (description != null && !description.isEmpty()) {
                    Map<String, Object> effectData = new HashMap<>();
                    effectData.put("description", description);
                    immediateEffects.add(effectData);
                }
            }
        }
        
        // Add action text if present
        if (item.actionText != null) {
            // Only null is excluded, so an empty action text still adds an entry here, unlike in
            // getItemEffectsHtml.
            Map<String, Object> actionTextEffect = new HashMap<>();
            actionTextEffect.put("description", item.actionText);
            immediateEffects.add(actionTextEffect);
        }
        
        // Process status effects
        if (item.statusEffects != null && !item.statusEffects.isEmpty()) {
            for (StatusEffectDefinition statusEffect : item.statusEffects) {
                Map<String, Object> statusEffectData = new HashMap<>();
                List<Map<String, Object>> modifiers = new ArrayList<>();
                
                // statusEffect.modifiers is iterated without a null check, so each status effect
                // must carry a list.
                for (StatModifier itemModifier : statusEffect.modifiers) {
                    double amount = itemModifier.amount;
                    String amountString = StatDisplayType.format(itemModifier.type.displayType, amount);
                    
                    // For example, amount 5 formatted as "5" becomes "+5 ". Zero and negative
                    // amounts get no plus, and an empty formatted string stays empty with no
                    // trailing space, so the template can join formattedAmount and description
                    // directly.
                    if (amount > 0 && !amountString.isEmpty()) {
                        amountString = "+" + amountString;
                    }
                    if (!amountString.isEmpty()) {
                        amountString += " ";
                    }
                    
                    // Turns depend only on the item and the status effect, so every modifier of
                    // one effect gets the same value, though the call repeats for each modifier.
                    int turns = GameContextService.serviceLocator.itemStatService.finalStatusEffectTurns(item, statusEffect);
                    
                    Map<String, Object> modifierData = new HashMap<>();
                    // Both the raw amount and the formatted text are kept so the template can
                    // choose between them, and "turns" is stored per modifier rather than per
                    // effect.
                    modifierData.put("amount", amount);
                    modifierData.put("formattedAmount", amountString);
                    modifierData.put("description", itemModifier.type.statusDescription);
                    modifierData.put("turns", turns);
                    modifiers.add(modifierData);
                }
                
                statusEffectData.put("modifiers", modifiers);
                statusEffectData.put("allowMany", statusEffect.allowMany);
                statusEffects.add(statusEffectData);
            }
        }
        
        result.put("immediateEffects", immediateEffects);
        result.put("statusEffects", statusEffects);
        // This is true for every consumable, because the use speed entry is always added for them.
        result.put("hasEffects", !immediateEffects.isEmpty() || !statusEffects.isEmpty());
        
        return result;
    }
    
    /**
     * Get effects information as HTML with colored spans
     */
    @SuppressWarnings("unchecked")
    public static String getItemEffectsHtml(ItemData item) {
        // Builds the same effect list as getItemEffectsData, but as HTML spans that each end in
        // <br>.
        StringBuilder effectsText = new StringBuilder();
        
        // Check if item is consumable and add use speed info
        if (item.isConsumable()) {
            if (item.useSpeed == 0) {
                effectsText.append("<span class=\"recipe-effect-immediate\">").append("Instant use speed").append("</span><br>");
            } else {
                effectsText.append("<span class=\"recipe-effect-immediate\">").append("Use speed: ").append(item.useSpeed).append("</span><br>");
            }
        }
        
        // Process immediate effects
        if (item.immediateEffects != null && !item.immediateEffects.isEmpty()) {
            for (ImmediateEffectReference effect : item.immediateEffects) {
                String description = effect.getDescription(GameContextService.serviceLocator);
                // An effect without a description falls back to its type key, so no immediate
                // effect is silently left out here.
                if (description != null && !description.isEmpty()) {
                    effectsText.append("<span class=\"recipe-effect-immediate\">").append(description).append("</span><br>");
                } else {
                    // Fallback to type key if description is not available
                    effectsText.append("<span class=\"recipe-effect-immediate\">").append(effect.type.key).append("</span><br>");
                }
            }
        }
        
        // Add action text if present
        if (item.actionText != null && !item.actionText.isEmpty()) {
            // Empty action text is skipped here, unlike in getItemEffectsData.
            effectsText.append("<span class=\"recipe-effect-immediate\">").append(item.actionText).append("</span><br>");
        }
        
        // Process status effects
        if (item.statusEffects != null && !item.statusEffects.isEmpty()) {
            for (StatusEffectDefinition statusEffect : item.statusEffects) {
                for (StatModifier itemModifier : statusEffect.modifiers) {
                    double amount = itemModifier.amount;
                    String amountString = StatDisplayType.format(itemModifier.type.displayType, amount);
                    
                    if (amount > 0 && !amountString.isEmpty()) {
                        amountString = "+" + amountString;
                    }
                    if (!amountString.isEmpty()) {
                        amountString += " ";
                    }
                    
                    int turns = GameContextService.serviceLocator.itemStatService.finalStatusEffectTurns(item, statusEffect);
                    
                    // For example, an amount formatted as "+5 ", a status description "Strength"
                    // and 10 turns give "+5 Strength for 10 turns" inside a recipe-effect-status
                    // span.
                    effectsText.append("<span class=\"recipe-effect-status\">")
                        .append(amountString)
                        .append(itemModifier.type.statusDescription)
                        .append(" for ")
                        .append(turns)
                        .append(" turns</span><br>");
                }
                
                // The allowMany note follows that effect's modifier lines, once per effect.
                if (statusEffect.allowMany) {
                    effectsText.append("<span class=\"recipe-effect-note\">Multiple can be active at the same time</span><br>");
                }
            }
        }
        
        // Handle items with no effects
        if (effectsText.length() == 0) {
            // The placeholder appears only when nothing above was appended: a non-consumable with
            // no effects and no non-empty action text.
            effectsText.append("<span class=\"recipe-effect-none\">No special effects</span>");
        }
        
        return effectsText.toString();
    }
    
    /**
     * Get recipe information as HTML string
     */
    public static String getRecipeHtml(String itemKey, boolean skipPotentCheck, int depth) {
        // Any key containing "potent" in any letter case, such as "potent_healing_draught",
        // returns "None" unless skipPotentCheck is set. The check runs before any recipe lookup.
        if (!skipPotentCheck && itemKey.toLowerCase().contains("potent")) {
            return "<span class=\"recipe-none\">None</span>";
        }
        
        List<Recipe> recipes = new ArrayList<>();
        
        // Search through all recipes in RecipeBank
        for (Recipe r : RecipeBank.instance.items.values()) {
            // Recipes with no crafting options are skipped before the scan; craftingOptions itself
            // must be non-null.
            if (r.craftingOptions.isEmpty()) continue;
            
            // Check if this recipe produces the item we're looking for
            boolean producesThisItem = false;
            for (RecipeCraftingOption craftingOption : r.craftingOptions) {
                if (craftingOption.output != null && craftingOption.output.item != null) {
                    // This first pass only decides which recipes produce the item, and the
                    // matching options are collected again below.
                    if (craftingOption.output.item.key.equals(itemKey)) {
                        producesThisItem = true;
                        break;
                    }
                }
            }
            
            if (producesThisItem) {
                recipes.add(r);
            }
        }
        
        if (recipes.isEmpty()) {
            return "<span class=\"recipe-none\">None</span>";
        }
        
        StringBuilder result = new StringBuilder();
        
        for (Recipe r : recipes) {
            // Get all relevant crafting options (those that produce our item)
            List<RecipeCraftingOption> relevantOptions = new ArrayList<>();
            // Options are filtered again per recipe, because one recipe can also hold options that
            // produce other items.
            for (RecipeCraftingOption craftingOption : r.craftingOptions) {
                if (craftingOption.output != null && craftingOption.output.item != null) {
                    if (craftingOption.output.item.key.equals(itemKey)) {
                        relevantOptions.add(craftingOption);
                    }
                }
            }
            
            // Numbering is per recipe: two matching options in one recipe get "Option 1:" and
            // "Option 2:", while a recipe with a single matching option gets no label, even if
            // other recipes also match.
            boolean hasMultipleOptions = relevantOptions.size() > 1;
            
            for (int optionIndex = 0; optionIndex < relevantOptions.size(); optionIndex++) {
                RecipeCraftingOption craftingOption = relevantOptions.get(optionIndex);
                
                if (hasMultipleOptions) {
                    result.append("<div class=\"recipe-option\"><b>Option ").append(optionIndex + 1).append(":</b><br>");
                } else {
                    result.append("<div class=\"recipe-option\">");
                }
                
                // Build requirements string
                if ((craftingOption.requirements != null && !craftingOption.requirements.isEmpty()) || r.station != null) {
                    // This line appears when there is a station or at least one requirement, and
                    // the station name always comes first.
                    result.append("<span class=\"recipe-requires\">Requires: ");
                    List<String> requirementStrings = new ArrayList<>();
                    
                    // Add station requirement
                    if (r.station != null) {
                        requirementStrings.add(r.station.name);
                    }
                    
                    // Add other requirements
                    if (craftingOption.requirements != null) {
                        for (Requirement req : craftingOption.requirements) {
                            // Every [ and ] is removed from the wiki text with regex replaceAll,
                            // so "[Smithing 10]" becomes "Smithing 10". Requirements whose text
                            // ends up empty are dropped.
                            String reqText = req.getWikiText();
                            // Remove brackets if they exist
                            reqText = reqText.replaceAll("\\[", "");
                            reqText = reqText.replaceAll("\\]", "");
                            if (reqText != null && !reqText.isEmpty()) {
                                requirementStrings.add(reqText);
                            }
                        }
                    }
                    
                    // With a station and no listed requirements, the line reads "Requires: "
                    // followed by the station name alone.
                    result.append(String.join(", ", requirementStrings));
                    result.append("</span><br>");
                }
                
                // Build ingredients string and output
                if (craftingOption.ingredients != null && !craftingOption.ingredients.isEmpty()) {
                    // The output is printed only inside this block, so an option without
                    // ingredients shows its requirements but no arrow or output.
                    for (int i = 0; i < craftingOption.ingredients.size(); i++) {
                        RecipeComponent ingredient = craftingOption.ingredients.get(i);
                        if (ingredient.item != null) {
                            // depth sets how many "../" segments prefix each link, so it must
                            // match how deep the generated page sits.
                            result.append("<span class=\"recipe-ingredient\">")
                                .append(ingredient.amount).append("x ")
                                .append(createItemLink(ingredient.item, depth))
                                .append("</span>");
                            
                            // The separator test uses the index in the full ingredient list, which
                            // counts ingredients skipped for a null item.
                            if (i < craftingOption.ingredients.size() - 1) {
                                result.append(", ");
                            }
                        }
                    }
                    
                    // Add output
                    if (craftingOption.output != null && craftingOption.output.item != null) {
                        result.append(" <span class=\"recipe-arrow\">\u2192</span> <span class=\"recipe-output\">")
                            .append(craftingOption.output.amount).append("x ")
                            .append(createItemLink(craftingOption.output.item, depth))
                            .append("</span>");
                    }
                    
                    result.append("<br>");
                }
                result.append("</div>");
                
                // Add line break between options (except for last option)
                if (hasMultipleOptions && optionIndex < relevantOptions.size() - 1) {
                    // Only options inside the same multi-option recipe get an extra break;
                    // separate recipes follow one another with just the closing div.
                    result.append("<br>");
                }
            }
        }
        
        return result.toString();
    }
    
    /**
     * Get "Used In" recipe information as HTML string
     * Shows what items can be created from this item as a separate section
     */
    public static String getUsedInRecipesHtml(String itemKey) {
        // One link per kept recipe, in RecipeBank order. Unlike getUsedInHtml there is no
        // deduplication by output, so two recipes making the same item list it twice.
        List<Recipe> usedInRecipes = new ArrayList<>();
        
        // Search all recipes to find where this item is used as an ingredient
        for (Recipe r : RecipeBank.instance.items.values()) {
            if (r.craftingOptions.isEmpty()) continue;
            
            // Check if this item is used as an ingredient in this recipe
            boolean isUsedAsIngredient = false;
            RecipeCraftingOption relevantOption = null;
            
            // For example, take options A (uses the item, no output) and B (uses the item, outputs
            // X). A is recorded but does not end the loop, then B overwrites it and breaks, so the
            // recipe is kept with B.
            for (RecipeCraftingOption craftingOption : r.craftingOptions) {
                if (craftingOption.ingredients != null && !craftingOption.ingredients.isEmpty()) {
                    for (RecipeComponent ingredient : craftingOption.ingredients) {
                        if (ingredient.item != null && ingredient.item.key.equals(itemKey)) {
                            isUsedAsIngredient = true;
                            relevantOption = craftingOption;
                            break;
                        }
                    }
                    if (relevantOption == craftingOption && craftingOption.output != null && craftingOption.output.item != null) {
                        break;
                    }
                }
            }
            
            // A recipe is kept only if the option recorded last has an output item. If no matching
            // option has an output, the recipe is dropped.
            if (isUsedAsIngredient && relevantOption != null && relevantOption.output != null && relevantOption.output.item != null) {
                usedInRecipes.add(r);
            }
        }
        
        if (usedInRecipes.isEmpty()) {
            return "<span class=\"recipe-used-none\">None</span>";
        }
        
        StringBuilder result = new StringBuilder();
        
        for (int recipeIndex = 0; recipeIndex < usedInRecipes.size(); recipeIndex++) {
            Recipe r = usedInRecipes.get(recipeIndex);
            
            // Find the relevant crafting option for this recipe
            RecipeCraftingOption relevantOption = null;
            // The option is found again here by taking the first one that both uses the item and
            // has an output, which is the same option the first pass ends on for every kept
            // recipe.
            for (RecipeCraftingOption craftingOption : r.craftingOptions) {
                boolean hasThisItemAsIngredient = false;
                if (craftingOption.ingredients != null) {
                    for (RecipeComponent ingredient : craftingOption.ingredients) {
                        if (ingredient.item != null && ingredient.item.key.equals(itemKey)) {
                            hasThisItemAsIngredient = true;
                            break;
                        }
                    }
                }
                if (hasThisItemAsIngredient && craftingOption.output != null && craftingOption.output.item != null) {
                    relevantOption = craftingOption;
                    break;
                }
            }
            
            if (relevantOption != null && relevantOption.output != null && relevantOption.output.item != null) {
                // Uses createItemLink's default depth of 2, so these links assume a page two
                // folders below the wiki root.
                result.append("<span class=\"recipe-used-item\">")
                    .append(createItemLink(relevantOption.output.item))
                    .append("</span>");
                
                if (recipeIndex < usedInRecipes.size() - 1) {
                    result.append(", ");
                }
            }
        }
        
        return result.toString();
    }
    
    /**
     * Get "Used In" recipe information as structured data for template rendering
     */
    public static List<Map<String, Object>> getUsedInRecipesData(String itemKey) {
        // Template-ready form of the "used in" lookup: one map per recipe, holding station, skill,
        // output fields and the chosen option's full ingredient list.
        List<Map<String, Object>> recipesList = new ArrayList<>();
        
        // Search all recipes to find where this item is used as an ingredient
        for (Recipe recipe : RecipeBank.instance.items.values()) {
            if (recipe.craftingOptions.isEmpty()) continue;
            
            // Check if this item is used as an ingredient in this recipe
            boolean isUsedAsIngredient = false;
            RecipeCraftingOption relevantOption = null;
            
            for (RecipeCraftingOption craftingOption : recipe.craftingOptions) {
                if (craftingOption.ingredients != null && !craftingOption.ingredients.isEmpty()) {
                    for (RecipeComponent ingredient : craftingOption.ingredients) {
                        if (ingredient.item != null && ingredient.item.key.equals(itemKey)) {
                            isUsedAsIngredient = true;
                            relevantOption = craftingOption;
                            break;
                        }
                    }
                    // Same selection as getUsedInRecipesHtml: the first matching option with an
                    // output, otherwise the last matching option.
                    if (relevantOption == craftingOption && craftingOption.output != null && craftingOption.output.item != null) {
                        break;
                    }
                }
            }
            
            // Unlike the HTML version, a recipe is kept even when the chosen option has no output,
            // which gives a map without outputName, outputKey or outputCategory.
            if (isUsedAsIngredient && relevantOption != null) {
                Map<String, Object> recipeData = new HashMap<>();
                
                // Station info
                if (recipe.station != null) {
                    // "station" is absent, not null, when the recipe has none, so templates must
                    // test for the key.
                    recipeData.put("station", recipe.station.name);
                }
                
                // Skill info
                if (recipe.skill != null) {
                    recipeData.put("skill", recipe.skill.name);
                } else {
                    // Recipes without a skill are labelled "Crafting".
                    recipeData.put("skill", "Crafting");
                }
                
                // Output info
                if (relevantOption.output != null && relevantOption.output.item != null) {
                    recipeData.put("outputName", relevantOption.output.item.name);
                    recipeData.put("outputKey", relevantOption.output.item.key);
                    recipeData.put("outputCategory", determineItemCategory(relevantOption.output.item));
                    // "outputAmount" is set only when the amount is above 1, so templates should
                    // treat a missing value as a single item.
                    if (relevantOption.output.amount > 1) {
                        recipeData.put("outputAmount", relevantOption.output.amount);
                    }
                }
                
                // Component info - include all ingredients from the output recipe
                List<Map<String, Object>> ingredients = new ArrayList<>();
                if (relevantOption.ingredients != null) {
                    // The list holds every ingredient of the option in recipe order, including the
                    // looked-up item itself, and leaves out null items.
                    for (RecipeComponent ingredient : relevantOption.ingredients) {
                        if (ingredient.item != null) {
                            Map<String, Object> ingredientData = new HashMap<>();
                            ingredientData.put("name", ingredient.item.name);
                            ingredientData.put("key", ingredient.item.key);
                            ingredientData.put("category", determineItemCategory(ingredient.item));
                            ingredientData.put("quantity", ingredient.amount);
                            ingredients.add(ingredientData);
                        }
                    }
                }
                recipeData.put("components", ingredients);
                
                recipesList.add(recipeData);
            }
        }
        
        return recipesList;
    }
    
    /**
     * Get recipe information as structured data for template rendering
     */
    public static Map<String, Object> getRecipeData(String itemKey, boolean skipPotentCheck) {
        // Structured counterpart of getRecipeHtml, with the same "potent" rule and the same
        // two-pass option search.
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> recipesList = new ArrayList<>();
        
        if (!skipPotentCheck && itemKey.toLowerCase().contains("potent")) {
            // When hasRecipes is false the map has no "recipes" key, so templates must check the
            // flag first.
            result.put("hasRecipes", false);
            return result;
        }
        
        List<Recipe> recipes = new ArrayList<>();
        
        // Search through all recipes in RecipeBank
        for (Recipe r : RecipeBank.instance.items.values()) {
            if (r.craftingOptions.isEmpty()) continue;
            
            // Check if this recipe produces the item we're looking for
            boolean producesThisItem = false;
            for (RecipeCraftingOption craftingOption : r.craftingOptions) {
                if (craftingOption.output != null && craftingOption.output.item != null) {
                    if (craftingOption.output.item.key.equals(itemKey)) {
                        producesThisItem = true;
                        break;
                    }
                }
            }
            
            if (producesThisItem) {
                recipes.add(r);
            }
        }
        
        if (recipes.isEmpty()) {
            result.put("hasRecipes", false);
            return result;
        }
        
        for (Recipe r : recipes) {
            // Get all relevant crafting options (those that produce our item)
            List<RecipeCraftingOption> relevantOptions = new ArrayList<>();
            for (RecipeCraftingOption craftingOption : r.craftingOptions) {
                if (craftingOption.output != null && craftingOption.output.item != null) {
                    if (craftingOption.output.item.key.equals(itemKey)) {
                        relevantOptions.add(craftingOption);
                    }
                }
            }
            
            for (int optionIndex = 0; optionIndex < relevantOptions.size(); optionIndex++) {
                RecipeCraftingOption craftingOption = relevantOptions.get(optionIndex);
                
                Map<String, Object> recipeMap = new HashMap<>();
                // optionNumber is 0 for a recipe with a single matching option and 1-based
                // otherwise, so two matching options give 1 and 2. Templates can hide the label
                // when it is 0.
                recipeMap.put("optionNumber", relevantOptions.size() > 1 ? (optionIndex + 1) : 0);
                
                // Build requirements list
                List<String> requirements = new ArrayList<>();
                // The station name comes first, then the requirement texts, as in getRecipeHtml.
                // The list is always present, though it may be empty.
                if (r.station != null) {
                    requirements.add(r.station.name);
                }
                if (craftingOption.requirements != null) {
                    for (Requirement req : craftingOption.requirements) {
                        String reqText = req.getWikiText();
                        // Brackets are stripped exactly as in getRecipeHtml.
                        reqText = reqText.replaceAll("\\[", "");
                        reqText = reqText.replaceAll("\\]", "");
                        if (reqText != null && !reqText.isEmpty()) {
                            requirements.add(reqText);
                        }
                    }
                }
                recipeMap.put("requirements", requirements);
                
                // Add ingredients as map objects with all needed data
                List<Map<String, Object>> ingredients = new ArrayList<>();
                if (craftingOption.ingredients != null) {
                    for (RecipeComponent ingredient : craftingOption.ingredients) {
                        if (ingredient.item != null) {
                            Map<String, Object> ingredientMap = new HashMap<>();
                            ingredientMap.put("amount", ingredient.amount);
                            // Items are passed as name, category and key maps rather than finished
                            // HTML, so the template builds the links itself.
                            ingredientMap.put("item", createItemLinkData(ingredient.item));
                            ingredients.add(ingredientMap);
                        }
                    }
                }
                recipeMap.put("ingredients", ingredients);
                
                // Add output
                if (craftingOption.output != null && craftingOption.output.item != null) {
                    Map<String, Object> outputMap = new HashMap<>();
                    outputMap.put("amount", craftingOption.output.amount);
                    outputMap.put("item", createItemLinkData(craftingOption.output.item));
                    // The output category appears both inside the item map and next to it.
                    outputMap.put("category", determineItemCategory(craftingOption.output.item));
                    recipeMap.put("output", outputMap);
                }
                
                recipesList.add(recipeMap);
            }
        }
        
        result.put("recipes", recipesList);
        // Every recipe kept above has at least one matching option, so this is true whenever
        // control reaches here.
        result.put("hasRecipes", !recipesList.isEmpty());
        return result;
    }
    
    /**
     * Determine category based on item type for recipe links
     */
    public static String determineItemCategory(ItemData item) {
        // The checks run in this fixed order and the first match wins, so an item accepted by
        // several generators gets the earliest category, and anything unmatched is "misc". The
        // result is used as the folder name in links.
        if (CreateWikiWeapons.isChildItem(item)) return "weapons";
        if (CreateWikiArmor.isChildItem(item)) return "armor";
        if (CreateWikiPotions.isChildItem(item)) return "potions";
        if (CreateWikiFood.isChildItem(item)) return "food";
        if (CreateWikiMaterials.isChildItem(item)) return "materials";
        if (CreateWikiPlants.isChildItem(item)) return "plants";
        if (CreateWikiMedicine.isChildItem(item)) return "medicine";
        if (CreateWikiPoisons.isChildItem(item)) return "poisons";
        if (CreateWikiJewelry.isChildItem(item)) return "jewelry";
        if (CreateWikiOffhand.isChildItem(item)) return "offhand";
        if (CreateWikiLoot.isChildItem(item)) return "loot";
        if (CreateWikiBooks.isChildItem(item)) return "books";
        return "misc";
    }
    
    /**
     * Create a hyperlink to an item's page with hover tooltip preview
     */
    public static String createItemLink(ItemData item, int depth) {
        // A null item yields plain text rather than a link.
        if (item == null) return "Unknown Item";
        
        String category = determineItemCategory(item);
        String pathPrefix = "";
        
        // For example, depth 2, category "weapons" and key "sword" give the href
        // "../../weapons/sword/" and the data-tooltip "../../weapons/images/sword_tooltip.png".
        for (int i = 0; i < depth; i++) {
            pathPrefix += "../";
        }
        
        return String.format("<a href=\"%s%s/%s/\" class=\"item-link\" data-tooltip=\"%s%s/images/%s_tooltip.png\">%s</a>", 
                           pathPrefix, category, item.key, pathPrefix, category, item.key, item.name);
    }
    
    /**
     * Create a hyperlink to an item's page with hover tooltip preview (default path depth of 2)
     */
    public static String createItemLink(ItemData item) {
        // Fixes the depth at 2, so the links resolve only from pages two folders below the wiki
        // root.
        return createItemLink(item, 2);
    }
    
    /**
     * Create item link data for Freemarker template
     */
    public static Map<String, Object> createItemLinkData(ItemData item) {
        // A null item gets placeholder values, with empty strings for category and key instead of
        // null, so templates need no null checks.
        if (item == null) {
            Map<String, Object> emptyLink = new HashMap<>();
            emptyLink.put("name", "Unknown Item");
            emptyLink.put("category", "");
            emptyLink.put("key", "");
            return emptyLink;
        }
        
        Map<String, Object> linkData = new HashMap<>();
        linkData.put("name", item.name);
        linkData.put("category", determineItemCategory(item));
        linkData.put("key", item.key);
        return linkData;
    }
    
    /**
     * Get study reward string for a book item
     */
    public static Object getStudyReward(ItemData item) {
    	// The service is read before the null checks, so the service locator must be set even for
    	// items that are not books.
    	GameContextService service = GameContextService.serviceLocator;
    	StudyService studyService = service.studyService;
    	if(item == null) {
    		// Returns an empty string for null items and non-book items; every return in this
    		// method is a String despite the Object type.
    		return "";
    	}    	
    	ItemBookInfo bookInfo = item.bookInfo;
    	if(bookInfo == null) {
    		return "";
    	}
    	ArrayList<String> lines = studyService.getRewardText(item.bookInfo);
    	// Lines are joined with <br> between them, so no break follows the last line, unlike in
    	// getStudyRequirement.
    	return String.join("<br>", lines);
    }
    
    public static String getStudyRequirement(ItemData item)
    {    	
    	// Null items and items without book info give an empty string, matching getStudyReward.
    	if(item == null) {
    		return "";
    	}    	
    	ItemBookInfo bookInfo = item.bookInfo;
    	if(bookInfo == null) {
    		return "";
    	}
    	String allText = "";
    	// bookInfo.requirements is iterated without a null check, so a book must carry a list, and
    	// an empty list gives "".
    	for(Requirement requirement: bookInfo.requirements)
    	{
    		String text = requirement.getTooltipText();
    		// Every requirement line ends in <br>, so two requirements give "A<br>B<br>".
    		allText += text + "<br>";
    	}
    	return allText;
    }
    
    /**
     * Generic helper to find a XML object by key in the xmlFiles cache
     * Supports ArrayList-based entries and wrapper objects
     */
    @SuppressWarnings("unchecked")
    private static <T> T findCachedXml(java.util.Map<String, Object> xmlFiles, String key, Class<T> xmlClass) {
        // A linear scan that does not use the meta cache. It returns the first match in map
        // iteration order, whereas the cache keeps the entry indexed last.
        for (Map.Entry<String, Object> entry : xmlFiles.entrySet()) {
            Object cached = entry.getValue();
            
            // ArrayList entries are matched by class and key, and any other value is searched as a
            // wrapper.
            if (cached instanceof ArrayList) {
                // Direct lookup in ArrayList
                ArrayList<?> list = (ArrayList<?>) cached;
                T found = findInArrayList(list, key, xmlClass);
                if (found != null) {
                    return xmlClass.cast(found);
                }
            } else {
                // Try to extract from wrapper class
                T found = findInWrapper(cached, key, xmlClass);
                if (found != null) {
                    return xmlClass.cast(found);
                }
            }
        }
        return null;
    }
    
    /**
     * Public helper to find any cached XML by class and key
     * Uses a cached meta-index for fast lookups instead of scanning all XML files
     */
    @SuppressWarnings("unchecked")
    public static <T> T findCachedXml(String key, Class<T> xmlClass) {
        // Builds the index on first use, so later calls cost a single map lookup.
        buildXmlMetaCache();
        
        // Build the qualified key that matches what we cached
        String typeKey = getTypeKeyFromClass(xmlClass);
        // For example, findCachedXml("iron_sword", ItemXml.class) looks up "Item:iron_sword". The
        // key must be in the same form extractKey produced, which for status effects is the
        // lowercased, underscored name.
        String cacheKey = typeKey + ":" + key;
        
        Object cached = xmlMetaCache.get(cacheKey);
        
        // Misses are logged to stderr and return null, so callers must handle null.
        if (cached == null) {
            System.err.println("Could not find XML for key: " + cacheKey);
            return null;
        }
        
        // A key built from the simple name can hit an object of another class with the same simple
        // name, so the instance check guards the cast.
        if (xmlClass.isInstance(cached)) {
            return xmlClass.cast(cached);
        }
        
        System.err.println("Found XML for key " + cacheKey + " but wrong type: " + cached.getClass().getName() + " expected: " + xmlClass.getName());
        return null;
    }
    
    /**
     * Get the qualified type key from a class (e.g., "Item" for ItemXml)
     */
    private static String getTypeKeyFromClass(Class<?> xmlClass) {
        String className = xmlClass.getSimpleName();
        // This must mirror getTypeKey exactly, or the keys built at index time and at lookup time
        // diverge.
        if (className.endsWith("Xml")) {
            return className.substring(0, className.length() - 3);
        }
        return className;
    }
    
    /**
     * Find an XML object within the array fields of a wrapper class
     */
    @SuppressWarnings("unchecked")
    private static <T> T findInWrapper(Object wrapper, String key, Class<T> xmlClass) {
        try {
            for (Field field : wrapper.getClass().getFields()) {
                // The isAssignableFrom test below accepts arrays whose element type is xmlClass or
                // any of its supertypes.
                Class<?> fieldType = field.getType();
                
                // Check if field is an array of the target type
                if (fieldType.isArray() && fieldType.getComponentType().isAssignableFrom(xmlClass)) {
                    Object array = field.get(wrapper);
                    if (array != null) {
                        T found = findInArray((T[]) array, key, xmlClass);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
            
            // Check the nested dataFiles map
            Field dataFilesField = wrapper.getClass().getField("dataFiles");
            // As in indexWrapper, a wrapper without a public dataFiles field throws into the
            // catch, and null is returned after its array fields have been searched.
            Object dataFiles = dataFilesField.get(wrapper);
            
            if (dataFiles instanceof Map<?, ?>) {
                Map<?, ?> dataFilesMap = (Map<?, ?>) dataFiles;
                for (Map.Entry<?, ?> dataFileEntry : dataFilesMap.entrySet()) {
                    Object dataFile = dataFileEntry.getValue();
                    // The search is depth-first, so the first data file containing a match, in map
                    // iteration order, supplies the result.
                    T found = findInWrapper(dataFile, key, xmlClass);
                    if (found != null) {
                        return found;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore reflection errors - wrapper might not have standard fields
        }
        return null;
    }
    
    /**
     * Search an array for an XML object with matching key
     */
    @SuppressWarnings("unchecked")
    private static <T> T findInArray(T[] array, String key, Class<T> xmlClass) {
        // xmlClass is not consulted here, and elements are matched by key alone.
        if (array == null) {
            return null;
        }
        for (T xml : array) {
            if (xml != null && hasKey(xml, key)) {
                return xml;
            }
        }
        return null;
    }
    
    /**
     * Search an ArrayList for an XML object with matching key
     */
    private static <T> T findInArrayList(ArrayList<?> list, String key, Class<T> xmlClass) {
        // Elements of other classes in the same list are skipped before any key check.
        for (Object item : list) {
            if (xmlClass.isInstance(item) && hasKey(item, key)) {
                return xmlClass.cast(item);
            }
        }
        return null;
    }
    
    /**
     * Check if an XML object has the specified key
     */
    private static boolean hasKey(Object xml, String key) {
        try {
            Field field = xml.getClass().getField("key");
            Object value = field.get(xml);
            // The raw field value is compared with equals, so a key field that is not a String
            // never matches, unlike extractKey, which uses toString.
            return value != null && value.equals(key);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static double getStatWithWeaponBonuses(ItemData item, StatModifierType type) {
        // A base value of 0 counts as unset: attack speed then defaults to 100 and range to 1,
        // while other stats stay 0.
        double result = item.getStat(type);
        if (result == 0) {
            if (type == DefinedStatModifiers.AttackSpeed) {
                result = 100;
            } else if (type == DefinedStatModifiers.Range) {
                result = 1;
            }
        }

        // Bonuses add on top of the base: with no base attack speed and one bonus modifier of -10,
        // the result is 100 - 10 = 90. item.weaponBonuses and each bonus's modifiers are iterated
        // without null checks.
        for (WeaponBonus weaponBonus : item.weaponBonuses) {
            for (StatModifier modifier : weaponBonus.modifiers) {
                // Stat types are matched by key rather than by identity, so separate objects with
                // the same key still add.
                if (modifier.type.key.equals(type.key)) {
                    result += modifier.amount;
                }
            }
        }

        return result;
    }
    

}
