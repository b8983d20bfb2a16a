/*
 * Builds the potions wiki page from every item of type potion that lacks the wikihide tag. For
 * each one it writes a doubled icon and a tooltip image under items/potions/images, and records
 * the name, description, price, effect HTML, recipe HTML and a potent flag. The entries are then
 * grouped by name with "(potent)" removed, plain before potent within a group. Groups are ordered
 * by price before potions.ftl renders items/potions/index.html. Any exception is printed and
 * swallowed, so earlier image writes remain even if the page is not produced.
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
 * Generates the HTML page for potions in the wiki.
 * Uses FreeMarker templates for the HTML structure.
 */
public class CreateWikiPotions {

	public static void generatePotionsPage(Configuration cfg) {
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("wikiRoot", "../../../");
			data.put("currentPage", "potions");
			data.put("currentPageParent", "items");
			data.put("currentPageTitle", "Potions");
			data.put("pageTitle", "Potions - The Doors of Trithius");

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

			Map<String, Object> potionsMap = new HashMap<>();
			potionsMap.put("title", "Potions");
			potionsMap.put("url", "");
			breadcrumbs.add(potionsMap);

			data.put("breadcrumbs", breadcrumbs);
			
			List<Map<String, Object>> potions = new ArrayList<>();
			List<ItemData> potionItems = ItemBank.instance.items.values().stream()
				.filter(x -> isChildItem(x))
				.collect(Collectors.toList());
			
			for (ItemData item : potionItems) {
				BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
				image = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth()*2, image.getHeight()*2);
				CreateWikiUtil.writeImage("items/potions/images", image, item.key);
				
				BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
				CreateWikiUtil.writeImage("items/potions/images", tooltipImage, item.key + "_tooltip");
				
				HashMap<String, Object> potionMap = new HashMap<>();
				potionMap.put("name", item.name);
				potionMap.put("description", item.description);
				potionMap.put("hasIcon", item.icon != null);
				potionMap.put("iconKey", item.key);
				potionMap.put("weight", item.weight);
				potionMap.put("hasTooltip", true);
				// Items without price details get 0, which puts their group at the cheap end of
				// the ordering below.
				potionMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
				
				String effectsHtml = CreateWikiUtil.getItemEffectsHtml(item);
				potionMap.put("effects", effectsHtml);
				
				String recipeHtml = getRecipeForPotion(item.key);
				potionMap.put("recipe", recipeHtml);
				
				// Any occurrence of "potent" in the lower-cased name sets this flag, while the
				// grouping below strips only a parenthesised "(potent)". So "Potent Healing" would
				// be flagged but still kept in a separate group.
				boolean isPotent = item.name.toLowerCase().contains("potent");
				potionMap.put("isPotent", isPotent);
				
				potions.add(potionMap);
			}
			
			Map<String, List<Map<String, Object>>> potionGroups = new HashMap<>();
			for (Map<String, Object> potion : potions) {
				String name = (String) potion.get("name");
				// Drops "(potent)" in any case together with surrounding spaces, then trims, so
				// "Healing (Potent)" becomes "Healing" and groups with the plain "Healing".
				String baseName = name.replaceAll("(?i)\\s*\\(potent\\)\\s*", "").trim();
				
				if (!potionGroups.containsKey(baseName)) {
					potionGroups.put(baseName, new ArrayList<>());
				}
				potionGroups.get(baseName).add(potion);
			}
			
			for (List<Map<String, Object>> group : potionGroups.values()) {
				// Non-potent entries come first; equal flags compare as 0, and the stable sort
				// leaves them in collection order.
				group.sort((a, b) -> {
					boolean isPotentA = (boolean) a.get("isPotent");
					boolean isPotentB = (boolean) b.get("isPotent");
					
					if (isPotentA && !isPotentB) return 1;
					if (!isPotentA && isPotentB) return -1;
					return 0;
				});
			}
			
			List<String> sortedBaseNames = new ArrayList<>(potionGroups.keySet());
			// Groups are ranked by their first entry's price, which is the plain potion when the
			// group has one. For example, a plain potion at 15 and its potent form at 45 rank by
			// 15. Equal prices keep the HashMap's key order, which is not defined.
			sortedBaseNames.sort((a, b) -> {
				int priceA = (int) potionGroups.get(a).get(0).get("price");
				int priceB = (int) potionGroups.get(b).get(0).get("price");
				return Integer.compare(priceA, priceB);
			});
			
			List<Map<String, Object>> sortedPotions = new ArrayList<>();
			for (String baseName : sortedBaseNames) {
				sortedPotions.addAll(potionGroups.get(baseName));
			}
			
			potions = sortedPotions;

			data.put("potions", potions);

			String outputPath = CreateWikiUtil.getOutputPath("items/potions", "index.html");
			CreateWikiUtil.processTemplate(cfg, data, outputPath, "potions.ftl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isChildItem(ItemData item) {
		return item.isType("potion") && !item.hasTag("wikihide");
	}

	private static String getRecipeForPotion(String potionKey) {
		return CreateWikiUtil.getRecipeHtml(potionKey, false, 1);
	}
}
