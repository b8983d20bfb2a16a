/*
 * Builds the plants wiki page from every item whose type is flower or mushroom and that lacks the
 * wikihide tag. Each such item gets a doubled icon and a tooltip image written under
 * items/plants/images, plus a row of display data. The two lists are sorted by price and rendered
 * through plants.ftl into items/plants/index.html. generatePlantsPage sets the page and breadcrumb
 * fields, then calls getPlantsByType once per type. Any exception is printed and swallowed, so
 * images already written stay on disk while the page itself may not be produced.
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

/**
 * Generates the HTML page for plants in the wiki.
 * Uses FreeMarker templates for the HTML structure.
 */
public class CreateWikiPlants {

	public static void generatePlantsPage(Configuration cfg) {
		try {
			Map<String, Object> data = new HashMap<>();
			
			// Basic page data
			data.put("wikiRoot", "../../../");
			data.put("currentPage", "plants");
			data.put("currentPageParent", "items");
			data.put("currentPageTitle", "Plants");
			data.put("pageTitle", "Plants - The Doors of Trithius");

			// Create breadcrumbs
			List<Map<String, Object>> breadcrumbs = new ArrayList<>();
			Map<String, Object> homeMap = new HashMap<>();
			homeMap.put("title", "Home");
			homeMap.put("url", "../../");
			breadcrumbs.add(homeMap);

			Map<String, Object> itemsMap = new HashMap<>();
			itemsMap.put("title", "Items");
			itemsMap.put("url", "../");
			breadcrumbs.add(itemsMap);

			Map<String, Object> plantsMap = new HashMap<>();
			plantsMap.put("title", "Plants");
			plantsMap.put("url", "");
			breadcrumbs.add(plantsMap);

			data.put("breadcrumbs", breadcrumbs);
			
			// Each call walks the whole item bank on its own, so an item typed as both flower and
			// mushroom appears in both lists.
			List<Map<String, Object>> flowers = getPlantsByType("flower");
			List<Map<String, Object>> mushrooms = getPlantsByType("mushroom");
			
			// Sort both lists by price
			flowers.sort((a, b) -> Integer.compare((int)a.get("price"), (int)b.get("price")));
			mushrooms.sort((a, b) -> Integer.compare((int)a.get("price"), (int)b.get("price")));

			data.put("flowers", flowers);
			data.put("mushrooms", mushrooms);

			String outputPath = CreateWikiUtil.getOutputPath("items/plants", "index.html");
			CreateWikiUtil.processTemplate(cfg, data, outputPath, "plants.ftl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Check if an item is a flower or mushroom
	public static boolean isChildItem(ItemData item) {
		return (item.isType("flower") || item.isType("mushroom")) && !item.hasTag("wikihide");
	}

	// Helper method to get plants by type with their properties
	private static List<Map<String, Object>> getPlantsByType(String type) {
		List<Map<String, Object>> items = new ArrayList<>();
		List<ItemData> plantItems = ItemBank.instance.items.values().stream()
			.filter(x -> x.isType(type))
			.collect(Collectors.toList());
		
		for (ItemData item : plantItems) {
			// The stream above only checks the type, so hidden items are dropped here instead.
			if (item.hasTag("wikihide")) continue;
			
			// Create item image
			BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
			// Nearest-neighbour doubling copies pixels without blending, so a 16x16 icon becomes
			// 32x32.
			image = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth()*2, image.getHeight()*2);
			CreateWikiUtil.writeImage("items/plants/images", image, item.key);
			
			// Create tooltip image
			BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
			CreateWikiUtil.writeImage("items/plants/images", tooltipImage, item.key + "_tooltip");
			
			// Add item data
			HashMap<String, Object> itemMap = new HashMap<>();
			itemMap.put("name", item.name);
			itemMap.put("description", item.description);
			itemMap.put("hasIcon", item.icon != null);
			itemMap.put("iconKey", item.key);
			itemMap.put("weight", item.weight);
			itemMap.put("hasTooltip", true);
			itemMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
			
			// HTML fragment built by CreateWikiUtil.getUsedInHtml from the item key and handed to
			// the template unchanged.
			String usedInHtml = CreateWikiUtil.getUsedInHtml(item.key);
			
			itemMap.put("usedIn", usedInHtml);
			
			items.add(itemMap);
		}
		
		return items;
	}
}
