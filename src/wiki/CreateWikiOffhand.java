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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Generator for the off-hand equipment wiki page
 */
public class CreateWikiOffhand {

	/**
	 * Builds the off-hand page under items/offhand. Any exception is printed and swallowed, so a
	 * failure leaves the page unwritten without stopping the caller.
	 */
	public static void generateOffhandPage(Configuration cfg) {
		try {
			HashMap<String, Object> dataModel = new HashMap<>();
			
			// Basic page data
			dataModel.put("wikiRoot", "../../../");
			dataModel.put("currentPage", "offhand");
			dataModel.put("currentPageParent", "offhand");
			dataModel.put("currentPageTitle", "Off-Hand Items");
			dataModel.put("pageTitle", "Off-Hand Items - The Doors of Trithius");
			dataModel.put("pageId", "offhand");
			
			// Create breadcrumbs
			ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
			HashMap<String, Object> homeMap = new HashMap<>();
			homeMap.put("title", "Home");
			homeMap.put("url", "../../");
			breadcrumbs.add(homeMap);
			
			HashMap<String, Object> itemsMap = new HashMap<>();
			itemsMap.put("title", "Items");
			itemsMap.put("url", "../");
			breadcrumbs.add(itemsMap);
			
			HashMap<String, Object> offhandMap = new HashMap<>();
			offhandMap.put("title", "Off-Hand Items");
			offhandMap.put("url", "");
			breadcrumbs.add(offhandMap);
			
			dataModel.put("breadcrumbs", breadcrumbs);
			
			// Add off-hand categories and their items
			addOffhandCategories(dataModel);
			
			String outputPath = CreateWikiUtil.getOutputPath("items/offhand", "index.html");
			CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "offhand.ftl");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An item belongs here only if it is equipped in the off hand, has one of the four off-hand
	 * types and lacks the wikihide tag. Both the named lists and the catch-all category filter
	 * through this test.
	 */
	public static boolean isChildItem(ItemData x) {
		return x.itemType.equipType == EquipType.OffHand &&
		(x.isType("shield") ||
		x.isType("torch") ||
		x.isType("offhand_dagger") ||
		x.isType("offhand")) && !x.hasTag("wikihide");
	}

	/**
	 * Adds off-hand categories and their items to the data model
	 */
	private static void addOffhandCategories(Map<String, Object> dataModel) {
		ArrayList<Map<String, Object>> offhandCategories = new ArrayList<>();
		ArrayList<ItemData> processedItems = new ArrayList<>();

		// Process each specific category first
		
		// 1. Shields
		Map<String, Object> shieldsCategory = createCategory("shields", "Shields", "");
		// Categories are filled in this order, and processedItems grows as they go. It only stops
		// the catch-all from repeating items. The named lists do not consult it, so an item in two
		// lists appears in both categories.
		processItemList("shields_all", shieldsCategory, processedItems);
		// Only add the category if it has items
		List<Map<String, Object>> shieldItems = (List<Map<String, Object>>) shieldsCategory.get("items");
		// Empty categories are left out so the page shows no empty headings.
		if (!shieldItems.isEmpty()) {
			offhandCategories.add(shieldsCategory);
		}

		// 2. Parrying Daggers
		Map<String, Object> parryingDaggersCategory = createCategory("parrying_daggers", "Off-hand Weapons", "");
		processItemList("offhand_dagger_all", parryingDaggersCategory, processedItems);
		// Only add the category if it has items
		List<Map<String, Object>> parryingItems = (List<Map<String, Object>>) parryingDaggersCategory.get("items");
		if (!parryingItems.isEmpty()) {
			offhandCategories.add(parryingDaggersCategory);
		}

		// 3. Torches
		Map<String, Object> torchesCategory = createCategory("torches", "Torches", "");
		processItemList("torches_all", torchesCategory, processedItems);
		// Only add the category if it has items
		List<Map<String, Object>> torchItems = (List<Map<String, Object>>) torchesCategory.get("items");
		if (!torchItems.isEmpty()) {
			offhandCategories.add(torchesCategory);
		}
		
		// 4. Other Off-hand Items - dump anything not yet grouped
		Map<String, Object> otherCategory = createCategory("other_offhand", "Other Off-Hand Items", "Miscellaneous items held in the off-hand");
		
		// Get all offhand items that haven't been processed yet
		List<ItemData> allOffhandItems = ItemBank.instance.items.values().stream()
		.filter(item -> isChildItem(item))
		.filter(item -> !processedItems.contains(item))
		.collect(Collectors.toList());
		
		// Whatever passes isChildItem but was in none of the three lists lands here.
		for (ItemData item : allOffhandItems) {
			addItemToCategory(item, otherCategory);
			processedItems.add(item);
		}
		
		// Add the 'Other Off-Hand Items' category last, only if it has items
		List<Map<String, Object>> otherItems = (List<Map<String, Object>>) otherCategory.get("items");
		if (!otherItems.isEmpty()) {
			offhandCategories.add(otherCategory);
		}
		
		// Page order is shields, off-hand weapons, torches, then everything else.
		dataModel.put("offhandCategories", offhandCategories);
	}

	/**
	 * Helper method to process an item list and add its items to a category
	 * @param listKey The key of the item list to process
	 * @param category The category to add items to
	 * @param processedItems List of already processed items
	 */
	private static void processItemList(String listKey, Map<String, Object> category, List<ItemData> processedItems) {
		ItemList itemList = ItemListBank.instance.get(listKey);
		// A missing or empty list leaves the category empty, so the caller drops it.
		if (itemList == null || itemList.items.isEmpty()) {
			// Return without adding anything if the list is missing or empty
			return;
		}
		
		for (ItemData item : itemList.items) {
			// Skipped items are not marked processed. The catch-all applies the same test, so they
			// appear nowhere.
			if (!isChildItem(item)) {
				continue;
			}
			addItemToCategory(item, category);
			processedItems.add(item);
		}
	}

	/**
	 * Helper method to add an item to a category
	 */
	private static void addItemToCategory(ItemData item, Map<String, Object> category) {
		// Create item image
		BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
		// Nearest-neighbour doubling keeps pixel edges sharp; a 16x16 icon becomes 32x32.
		image = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth()*2, image.getHeight()*2);
		CreateWikiUtil.writeImage("items/offhand/images", image, item.key);
		
		// Create tooltip image
		BufferedImage tooltipImage = getItemTooltip(item);
		// The tooltip is written beside the icon, named with the item key plus "_tooltip".
		CreateWikiUtil.writeImage("items/offhand/images", tooltipImage, item.key+"_tooltip");
		
		// Add item data to category
		HashMap<String, Object> itemData = new HashMap<>();
		itemData.put("icon", item.key);
		itemData.put("iconKey", item.key);
		itemData.put("key", item.key);
		itemData.put("name", item.name);
		itemData.put("weight", item.weight);
		// Items without price details show a price of 0.
		itemData.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
		itemData.put("hasTooltip", true);
		
		// For armor, leave protection and physical resist out of the bonuses
		// since they are added as separate template data
		StatModifierType physicalResist = DefinedStatModifiers.PhysicalResist;
		StatModifierType protection = DefinedStatModifiers.Protection;
		
		ArrayList<StatModifierType> skipStats = new ArrayList<>();
		// Only armor has protection and physical resist removed from bonuses. Other items list
		// them in bonuses as well as in the separate fields.
		if (item.itemType.isArmor()) {
			skipStats.add(physicalResist);
			skipStats.add(protection);
		}
		
		ArrayList<Map<String, Object>> bonuses = new ArrayList<>();
		
		for (StatModifier mod : item.modifiers)
		{			
			if (skipStats.contains(mod.type)) continue;
			
			Map<String, Object> bonus = new HashMap<>();
			bonus.put("text", mod.type.getFormattedText(mod.amount));
			bonuses.add(bonus);
		}
		
		itemData.put("protection", CreateWikiUtil.getItemStatForDisplay(item, protection));
		itemData.put("physicalResist", CreateWikiUtil.getItemStatForDisplay(item, physicalResist));
		
		// Determine and add item type
		String type = item.itemType.name;
		itemData.put("type", type);
		
		itemData.put("bonuses", bonuses);
		
		// The cast relies on createCategory having stored a mutable list under "items".
		List<Map<String, Object>> items = (List<Map<String, Object>>) category.get("items");
		items.add(itemData);
	}

	/**
	 * Creates a category map with the specified properties
	 */
	private static Map<String, Object> createCategory(String key, String name, String description) {
		HashMap<String, Object> category = new HashMap<>();
		category.put("key", key);
		category.put("name", name);
		category.put("description", description);
		category.put("items", new ArrayList<>());
		return category;
	}
	
	private static BufferedImage getItemTooltip(ItemData itemData) {
		GameContextService service = GameContextService.serviceLocator;

		// A stack of one with its weight recalculated, so the tooltip reflects a single item.
		ItemStack itemStack = new ItemStack(itemData, 1);
		itemStack.recalculateWeight();

		// The position is irrelevant; only the rendered image is kept.
		ItemToolTip toolTip = new ItemToolTip(0, 0, itemStack, service);

		return toolTip.image;
	}
}
