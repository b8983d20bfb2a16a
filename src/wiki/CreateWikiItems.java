package wiki;

import dot.data.BookText;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.Requirement;
import dot.data.weaponbonuses.WeaponBonus;
import dot.loading.xml.items.ItemXml;
import dot.loading.xml.items.ItemsXml;

import freemarker.template.Configuration;
import freemarker.template.Template;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For each visible item this writes a detail page, a 2x icon, a tooltip image, and an XML dump
 * with its viewer page. All of them go under items/<category>/.
 */
public class CreateWikiItems 
{	
	/**
	 * Generates individual pages for all items
	 */
	public static void generateItemPages(Configuration cfg) 
	{
		
		// Items tagged "wikihide" get no page and no files, and addRelatedItems also leaves them
		// out.
		for (ItemData item : ItemBank.instance.items.values()) 
		{
			if (item.hasTag("wikihide"))
			{
				continue;
			}
			
			generateItemPage(cfg, item);
		}
	}

	/**
	 * Generates a page for a single item
	 */
	private static void generateItemPage(Configuration cfg, ItemData item) 
	{
		// The category picks the output folder, the breadcrumb title and the category field shown
		// on the page.
		String itemCategory = CreateWikiUtil.determineItemCategory(item);
		String itemType = item.itemType.name;
		
		// Create data model for the template
		HashMap<String, Object> dataModel = new HashMap<>();
		// The page is written to items/<category>/<key>/index.html, three levels below items/,
		// which gives four "../" segments.
		dataModel.put("wikiRoot", "../../../../");
		
		dataModel.put("currentPage", itemCategory);
		dataModel.put("currentPageParent", "items");
		dataModel.put("currentPageTitle", item.name);
		dataModel.put("pageTitle", item.name + " - The Doors of Trithius");
		
		// Build breadcrumbs
		ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
		addBreadcrumb(breadcrumbs, "Home", "../../../");
		addBreadcrumb(breadcrumbs, "Items", "../../");
		addBreadcrumb(breadcrumbs, getCategoryTitle(itemCategory), "../");
		
		if (itemCategory.equals("weapons"))
		{
			// Weapons get an extra crumb for their type, pluralised by appending "s" (a type named
			// "Axe" becomes "Axes"). Its url points at the sibling folder named by the type key.
			addBreadcrumb(breadcrumbs, item.itemType.name + "s", "../" + item.itemType.key + "/");
		}
		
		// The empty url marks this crumb as the current page.
		addBreadcrumb(breadcrumbs, item.name, "");
		dataModel.put("breadcrumbs", breadcrumbs);

		// Create item data map
		Map<String, Object> itemData = createItemDataMap(item, itemCategory, itemType);
		dataModel.put("item", itemData);
	    
	    // If this item has book information, add it to the data model
	    if (item.bookInfo != null && item.bookInfo.bookText != null) {
	        HashMap<String, Object> bookData = new HashMap<>();
	        
	        // Basic book properties
	        BookText text = item.bookInfo.bookText;
	        bookData.put("title", text.title);
	        bookData.put("subtitle", text.subtitle);
	        
	        // Process the book text for display in HTML
	        String formattedText = text.text;
	        // "[p]" becomes a paragraph break (two <br>) and "[n]...[/n]" becomes bold. The text
	        // goes into the page as HTML, and nothing else is converted.
	        formattedText = formattedText.replace("[p]", "<br><br>");
	        formattedText = formattedText.replace("[n]", "<b>");
	        formattedText = formattedText.replace("[/n]", "</b>");
	    
	        bookData.put("formattedText", formattedText);
	        
	        // Add book data to main data model
	        dataModel.put("bookInfo", bookData);
	    }

		// Add recipe, usage, and related items data
		addRecipeData(itemData, item);
		addUsedInData(itemData, item);
		addAssociatedEnchantments(itemData, item);
		addRelatedItems(itemData, item, itemCategory);
		// This must stay after addRecipeData. When any recipe produces this item, it overwrites
		// the "recipe" entry that addRecipeData stored.
		addCraftingRecipeData(itemData, item);
		
		// Save item icon
		saveItemIcon(item, itemCategory);
		
		// Serialize item XML and create XML viewer
		serializeItemXml(item, itemCategory);
		
		// Save tooltip
		saveItemTooltip(item, itemCategory);
		
		// Generate the page
		String outputPath = CreateWikiUtil.getOutputPath("items/" + itemCategory + "/" + item.key, "index.html");
		// This processTemplate overload takes the data model before the output path and the
		// template name last. CreateWikiGuide passes the template name first.
		CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "item_detail.ftl");
	}
	
	/**
	 * Serializes the item XML and creates an XML viewer page using freemarker
	 */
	private static boolean serializeItemXml(ItemData item, String itemCategory) 
	{
	    // On any failure this logs and returns false. The caller does not check the result, so a
	    // missing XML dump only shows up in the log.
	    try {
	        // Find the cached XML for this item
	    	ItemXml itemXml = findCachedItemXml(item.key);
	        if (itemXml == null) {
	            System.err.println("Could not find cached XML for item: " + item.key);
	            return false;
	        }
	        
	        // Create output directory for XML files
	        String basePath = CreateWikiUtil.getBaseOutputPath();
	        // The XML and its viewer live in <key>/xml/, one level below the item page. That is
	        // why the viewer's wikiRoot has five "../" segments.
	        String outputPath = basePath + File.separator + "items" + File.separator + itemCategory + File.separator + item.key;
	        
	        // Ensure the directory exists
	        File outputDir = new File(outputPath);
	        if (!outputDir.exists()) {
	            outputDir.mkdirs();
	        }
	        
	        File xmlDir = new File(outputPath + File.separator + "xml");
	        if (!xmlDir.exists()) {
	            xmlDir.mkdirs();
	        }
	        
	        // Save the XML file
	        File outputFile = new File(xmlDir + File.separator + item.key + ".xml");
	        
	        // Create an ItemsXml object and add the item to it
	        ItemsXml itemsWrapper = new ItemsXml();
	        // The item is wrapped in a one-element ItemsXml, so the file written has the same root
	        // structure as a full items file.
	        itemsWrapper.Items = new ItemXml[] { itemXml };
	        
	        // Write the XML file
	        StringUtils.writeXml(outputFile.getAbsolutePath(), itemsWrapper);
	        
	        // The file is read back from disk so the viewer shows exactly the serialized text.
	        String xmlContent = Files.readString(outputFile.toPath());
	        
	        // Create the data model for the template
	        HashMap<String, Object> dataModel = new HashMap<>();
	        // The viewer template reads the key under "abilityKey", even for items.
	        dataModel.put("abilityKey", item.key);
	        dataModel.put("xmlContent", xmlContent);
	        dataModel.put("wikiRoot", "../../../../../");
	        
	        // Create freemarker configuration
	        Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
	        cfg.setDirectoryForTemplateLoading(new File("src/wiki/templates"));
	        
	        // Load the template
	        Template template = cfg.getTemplate("xml_viewer.ftl");
	        
	        // Write the output HTML file
	        File htmlFile = new File(xmlDir + File.separator + "index.html");
	        // try-with-resources closes the writer even when template processing throws.
	        try (FileWriter writer = new FileWriter(htmlFile)) {
	            template.process(dataModel, writer);
	        }
	        
	        
	        return true;
	    }
	    catch (Exception e) {
	        System.err.println("Failed to serialize XML for item: " + item.key);
	        e.printStackTrace();
	        return false;
	    }
	}
	
	/**
	 * Finds a cached ItemXml object for the given item key
	 */
	private static ItemXml findCachedItemXml(String itemKey) 
	{
	    return CreateWikiUtil.findCachedXml(itemKey, ItemXml.class);
	}

	/**
	 * Gets the title for a category
	 */
	private static String getCategoryTitle(String category) 
	{
		// Any category not listed falls back to "Miscellaneous".
		switch (category) 
		{
			case "weapons":
				return "Weapons";
			case "armor":
				return "Armor";
			case "potions":
				return "Potions";
			case "food":
				return "Food";
			case "materials":
				return "Materials";
			case "plants":
				return "Plants";
			case "medicine":
				return "Medicine";
			case "poisons":
				return "Poisons";
			case "jewelry":
				return "Jewelry";
			case "offhand":
				return "Offhand";
			case "books":
				return "Books";
			default:
				return "Miscellaneous";
		}
	}

	/**
	 * Adds a breadcrumb item to the breadcrumbs list
	 */
	private static void addBreadcrumb(List<Map<String, Object>> breadcrumbs, String title, String url) 
	{
		HashMap<String, Object> breadcrumb = new HashMap<>();
		breadcrumb.put("title", title);
		breadcrumb.put("url", url);
		breadcrumbs.add(breadcrumb);
	}

	/**
	 * Creates a data map for an item
	 */
	private static Map<String, Object> createItemDataMap(ItemData item, String category, String type) 
	{
		HashMap<String, Object> map = new HashMap<>();
		map.put("key", item.key);
		map.put("name", item.name);
		// A null description is replaced with placeholder text, so the template always gets a
		// string.
		map.put("description", item.description != null ? item.description : "No description available.");
		// Only the first letter is upper-cased, so "sword" becomes "Sword". The type must be
		// non-empty, because substring(0, 1) throws on an empty string.
		map.put("type", type.substring(0, 1).toUpperCase() + type.substring(1)); // Capitalize first letter
		// Weight is shown with one decimal place, so 3 becomes "3.0". String.format uses the
		// default locale, so the decimal separator can vary.
		map.put("weight", String.format("%.1f", item.weight));
		map.put("tagline", item.tagline);
		map.put("category", category);

		// Level requirement
		if (item.levelRequirement > 0) 
		{
			// The level requirement and the price are added only when present, so the template has
			// to handle their absence.
			map.put("levelRequirement", item.levelRequirement);
		}

		// Price information
		if (item.priceDetails != null) 
		{
			map.put("price", item.priceDetails.standardPrice);
		}
		
		// Item stats and properties
		map.put("isWeapon", item.itemType.isWeapon());
		map.put("isArmor", item.itemType.isArmor());
		map.put("isConsumable", item.isConsumable());

		// Add weapon stats if applicable
		if (item.itemType.isWeapon()) 
		{
			map.put("minDamage", item.getStat(DefinedStatModifiers.MinimumDamage));
			map.put("maxDamage", item.getStat(DefinedStatModifiers.MaximumDamage));
			// Speed and range include weapon bonuses, while the damage values above are base stats
			// only.
			double speed = CreateWikiUtil.getStatWithWeaponBonuses(item, DefinedStatModifiers.AttackSpeed);
			map.put("speed", String.format("%.1f", speed));
			double range = CreateWikiUtil.getStatWithWeaponBonuses(item, DefinedStatModifiers.Range);
			map.put("range", range);
		}

		// Add armor stats if applicable
		if (item.itemType.isArmor()) 
		{
			map.put("protection", item.getStat(DefinedStatModifiers.Protection));

			// Add armor slot
			String slot = getArmorSlot(item);
			map.put("slot", slot);
		}

		// Add consumable properties if applicable
		if (item.isConsumable()) 
		{
			map.put("useSpeed", item.useSpeed);

			// Add status effects if any
			if (item.statusEffects != null && !item.statusEffects.isEmpty()) 
			{
				ArrayList<Map<String, Object>> statusEffects = new ArrayList<>();
				for (StatusEffectDefinition effect : item.statusEffects) 
				{
					HashMap<String, Object> effectMap = new HashMap<>();
					effectMap.put("name", effect.name);
					effectMap.put("description", effect.description);
					// The icon is left out when null and the duration when turns is 0 or less, so
					// the template must test for both keys.
					if (effect.icon != null)
					{
						effectMap.put("icon", effect.icon);
					}
					
					if (effect.turns > 0) 
					{
						effectMap.put("duration", effect.turns);
					}
					statusEffects.add(effectMap);
				}
				map.put("statusEffects", statusEffects);
			}
		}

		// Add item-specific information
		map.put("effectsHtml", CreateWikiUtil.getItemEffectsHtml(item));
		map.put("effectsData", CreateWikiUtil.getItemEffectsData(item));

		// Add regular modifiers
		ArrayList<Map<String, Object>> modifiers = new ArrayList<>();
		// item.modifiers and item.weaponBonuses are read without a null check, so both must be
		// non-null, even if empty.
		for (StatModifier mod : item.modifiers) 
		{
			HashMap<String, Object> modMap = new HashMap<>();
			modMap.put("text", mod.type.getFormattedText(mod.amount));
			modifiers.add(modMap);
		}
		map.put("modifiers", modifiers);
		
		// Add weapon bonuses if present
		if (!item.weaponBonuses.isEmpty()) 
		{
			ArrayList<Map<String, Object>> weaponBonuses = new ArrayList<>();
		    
		    for (WeaponBonus weaponBonus : item.weaponBonuses) {
		        HashMap<String, Object> bonusMap = new HashMap<>();
		        bonusMap.put("name", weaponBonus.name);
		        
		        // Handle based on the type of bonus
		        if (weaponBonus.statusEffect != null) {
		            // Mechanic bonus
		            bonusMap.put("isMechanic", true);
		            // A bonus with a status effect is shown by its trimmed description. A bonus
		            // without one is listed by its stat modifiers.
		            String description = weaponBonus.statusEffect.description;
		            // Trim the description if it exists
		            bonusMap.put("description", description != null ? description.trim() : "");
		        } else {
		            // Stat modifier bonus
		            bonusMap.put("isMechanic", false);
		            
		            // Format each modifier
		            ArrayList<Map<String, Object>> bonusModifiers = new ArrayList<>();
		            for (StatModifier mod : weaponBonus.modifiers) {
		                HashMap<String, Object> modMap = new HashMap<>();
		                modMap.put("text", mod.type.getFormattedText(mod.amount));
		                bonusModifiers.add(modMap);
		            }
		            bonusMap.put("modifiers", bonusModifiers);
		        }
		        
		        weaponBonuses.add(bonusMap);
		    }
		    
		    map.put("weaponBonuses", weaponBonuses);
		}

		return map;
	}

	/**
	 * Gets the armor slot from an item
	 */
	private static String getArmorSlot(ItemData item) 
	{
		// This is the raw enum constant name, not a display title.
		return item.itemType.equipType.name();
	}

	/**
	 * Adds recipe data to the item data map
	 */
	private static void addRecipeData(Map<String, Object> itemData, ItemData item) 
	{
		String recipeHtml = CreateWikiUtil.getRecipeHtml(item.key, false, 1);
		// getRecipeHtml marks the absence of a recipe with "recipe-none". In that case no "recipe"
		// entry is stored.
		if (!recipeHtml.contains("recipe-none")) 
		{
			itemData.put("recipe", recipeHtml);
		}
	}

	/**
	 * Adds "used in recipes" data to the item data map
	 */
	private static void addUsedInData(Map<String, Object> itemData, ItemData item) 
	{
		List<Map<String, Object>> recipesList = CreateWikiUtil.getUsedInRecipesData(item.key);
		String usedInHtml = CreateWikiUtil.getUsedInRecipesHtml(item.key);

		itemData.put("usedInRecipes", recipesList);
		itemData.put("usedInHtml", usedInHtml);
	}

	/**
	 * Adds related items to the item data map
	 */
	private static void addRelatedItems(Map<String, Object> itemData, ItemData item, String category) 
	{
		// Up to 6 other items of the same type are listed, excluding wikihide items and lowest
		// level requirement first.
		ArrayList<Map<String, Object>> relatedItems = new ArrayList<>();

		// Find items with the same type, lowest level requirement first
		ItemBank.instance.items.values().stream()
				.filter(i -> i.itemType == item.itemType && !i.key.equals(item.key) && !i.hasTag("wikihide"))
				.sorted(Comparator.comparing(i -> i.levelRequirement)).limit(6) // Maximum 6 related items
				.forEach(relatedItem -> {
					HashMap<String, Object> relatedData = new HashMap<>();
					relatedData.put("key", relatedItem.key);
					relatedData.put("name", relatedItem.name);
					relatedData.put("category", CreateWikiUtil.determineItemCategory(relatedItem));
					relatedItems.add(relatedData);
				});

		itemData.put("relatedItems", relatedItems);
	}
	
	/**
	 * Saves the item's icon image, scaled to double size
	 */
	private static void saveItemIcon(ItemData item, String category) 
	{
		BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
		
		// Nearest-neighbour scaling keeps pixel edges sharp, so a 32x32 icon becomes 64x64.
		BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
		
		CreateWikiUtil.writeImage("items/" + category + "/images", scaled, item.key);
	}
	
	/**
	 * Saves the item tooltip image
	 */
	private static void saveItemTooltip(ItemData item, String category) 
	{
		BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
		
		// The tooltip sits beside the icon in the same images folder, told apart by the "_tooltip"
		// suffix.
		CreateWikiUtil.writeImage("items/" + category + "/images", tooltipImage, item.key + "_tooltip");
		
	}
	
	/**
	 * Adds any enchantments for which this item is an ingredient
	 */
	private static void addAssociatedEnchantments(Map<String, Object> itemData, ItemData item) 
	{

		// Check if there are enchantments that use this item as an ingredient
		if (CreateWikiEnchantments.enchantmentsByIngredient.containsKey(item.key)) 
		{
			// The list is read from a static map in CreateWikiEnchantments. Only what that map
			// holds when this runs gets listed.
			itemData.put("associatedEnchantments", CreateWikiEnchantments.enchantmentsByIngredient.get(item.key));

		}
	}
	
	/**
	 * Adds crafting recipe data to the item data map
	 */
	private static void addCraftingRecipeData(Map<String, Object> itemData, ItemData item) 
	{
	    // Find all recipes that produce this item
	    List<Recipe> craftingRecipes = new ArrayList<>();
	    
	    // First pass: collect the recipes that have at least one option producing this item. The
	    // second pass below picks out those options.
	    for (Recipe r : RecipeBank.instance.items.values()) 
	    {
	        if (r.craftingOptions.isEmpty())
	        {
	        	continue;
	        }
	        
	        boolean producesItem = false;
	        
	        for (RecipeCraftingOption option : r.craftingOptions) 
	        {
	            if (option.output != null && option.output.item != null && 
	                option.output.item.key.equals(item.key)) 
	            {
	                producesItem = true;
	                break;
	            }
	        }
	        
	        if (producesItem) 
	        {
	            craftingRecipes.add(r);
	        }
	    }
	    
	    // Nothing to add if no recipe produces this item
	    if (craftingRecipes.isEmpty()) 
	    {
	        return;
	    }
	    
	    StringBuilder recipeHtml = new StringBuilder();

	    for (Recipe recipe : craftingRecipes) 
	    {
	        List<RecipeCraftingOption> relevantOptions = new ArrayList<>();
	        for (RecipeCraftingOption option : recipe.craftingOptions) 
	        {
	            if (option.output != null && option.output.item != null && 
	                option.output.item.key.equals(item.key)) 
	            {
	                relevantOptions.add(option);
	            }
	        }
	        
	        // The options are numbered ("Option 1:", "Option 2:") only when more than one option
	        // produces this item.
	        boolean multipleOptions = relevantOptions.size() > 1;
	        
	        for (int i = 0; i < relevantOptions.size(); i++) 
	        {
	            RecipeCraftingOption option = relevantOptions.get(i);
	            
	            if (multipleOptions) 
	            {
	                recipeHtml.append("<div class=\"recipe-option\">")
	                          .append("<b>Option ")
	                          .append(i + 1)
	                          .append(":</b><br>");
	            } 
	            else 
	            {
	                recipeHtml.append("<div class=\"recipe-option\">");
	            }
	            
	            // Add requirements if any (including required station)
	            if ((option.requirements != null && !option.requirements.isEmpty()) || recipe.station != null) 
	            {
	                recipeHtml.append("<span class=\"recipe-requires\">Requires: ");
	                
	                List<String> requirementNames = new ArrayList<>();
	                
	                // Add required station first if it exists
	                if (recipe.station != null) 
	                {
	                    requirementNames.add(recipe.station.name);
	                }
	                
	                // Add other requirements
	                if (option.requirements != null) 
	                {
	                    for (Requirement req : option.requirements) 
	                    {
	                        String reqText = req.getWikiText();
	                        // Remove square brackets
	                        if (reqText != null) 
	                        {
	                        	// Square brackets are stripped from the requirement text, and
	                        	// texts left empty are dropped.
	                        	reqText = reqText.replaceAll("\\[", "");
	                        	reqText = reqText.replaceAll("\\]", "");
	                        }
	                        if (reqText != null && !reqText.isEmpty()) 
	                        {
	                            requirementNames.add(reqText);
	                        }
	                    }
	                }
	                
	                recipeHtml.append(String.join(", ", requirementNames));
	                recipeHtml.append("</span><br>");
	            }
	            
	            // Add ingredients and output on the same line
	            if (option.ingredients != null && !option.ingredients.isEmpty()) 
	            {
	                // Add ingredients
	                for (int j = 0; j < option.ingredients.size(); j++) 
	                {
	                    RecipeComponent ingredient = option.ingredients.get(j);
	                    if (ingredient.item != null) 
	                    {
	                        recipeHtml.append("<span class=\"recipe-ingredient\">")
	                                 .append(ingredient.amount)
	                                 .append("x ")
	                                 .append(CreateWikiUtil.createItemLink(ingredient.item, 2))
	                                 .append("</span>");
	                        
	                        if (j < option.ingredients.size() - 1) 
	                        {
	                            recipeHtml.append(", ");
	                        }
	                    }
	                }
	                
	                // Add output on the same line
	                if (option.output != null && option.output.item != null) 
	                {
	                	// The output is written only inside the ingredients block, so an option
	                	// without ingredients shows no output line.
	                	recipeHtml.append(" <span class=\"recipe-arrow\">→</span> <span class=\"recipe-output\">")
	                		.append(option.output.amount)
	                        .append("x ")
	                        .append(CreateWikiUtil.createItemLink(option.output.item, 2))
	                        .append("</span>");
	                }
	                
	                recipeHtml.append("<br>");
	            }
	            
	            recipeHtml.append("</div>");
	            
	            if (multipleOptions && i < relevantOptions.size() - 1) 
	            {
	                recipeHtml.append("<br>");
	            }
	        }

	        // Separate recipes with a horizontal rule
	        if (craftingRecipes.size() > 1 && craftingRecipes.indexOf(recipe) < craftingRecipes.size() - 1) 
	        {
	            recipeHtml.append("<hr class=\"recipe-separator\">");
	        }
	    }
	    
	    // This replaces any "recipe" value set earlier by addRecipeData.
	    itemData.put("recipe", recipeHtml.toString());
	}
}
