/*
 * Builds the poisons wiki page from every item of type poison that lacks the wikihide tag. For
 * each one it writes a doubled icon and a tooltip image under items/poisons/images, and collects
 * the name, price, effect HTML, recipe HTML and a potent flag. The entries are grouped by name
 * with "(potent)" removed, and each group lists the plain version before the potent one. Groups
 * run from cheapest to dearest before poisons.ftl renders items/poisons/index.html. Any exception
 * is printed and swallowed.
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

public class CreateWikiPoisons {

	public static void generatePoisonsPage(Configuration cfg) {
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("wikiRoot", "../../../");
			data.put("currentPage", "poisons");
			data.put("currentPageParent", "items");
			data.put("currentPageTitle", "Poisons");
			data.put("pageTitle", "Poisons - The Doors of Trithius");

			List<Map<String, Object>> breadcrumbs = new ArrayList<>();
			Map<String, Object> homeMap = new HashMap<>();
			homeMap.put("title", "Home");
			homeMap.put("url", "../../");
			breadcrumbs.add(homeMap);

			Map<String, Object> itemsMap = new HashMap<>();
			itemsMap.put("title", "Items");
			itemsMap.put("url", "../");
			breadcrumbs.add(itemsMap);

			Map<String, Object> poisonsMap = new HashMap<>();
			poisonsMap.put("title", "Poisons");
			poisonsMap.put("url", "");
			breadcrumbs.add(poisonsMap);

			data.put("breadcrumbs", breadcrumbs);
			
			List<Map<String, Object>> poisons = new ArrayList<>();
			List<ItemData> poisonItems = ItemBank.instance.items.values().stream()
				.filter(x -> isChildItem(x))
				.collect(Collectors.toList());
			
			for (ItemData item : poisonItems) {
				BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
				image = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth()*2, image.getHeight()*2);
				CreateWikiUtil.writeImage("items/poisons/images", image, item.key);
				
				BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
				CreateWikiUtil.writeImage("items/poisons/images", tooltipImage, item.key + "_tooltip");
				
				HashMap<String, Object> poisonMap = new HashMap<>();
				poisonMap.put("name", item.name);
				poisonMap.put("description", item.description);
				poisonMap.put("hasIcon", item.icon != null);
				poisonMap.put("iconKey", item.key);
				poisonMap.put("weight", item.weight);
				poisonMap.put("hasTooltip", true);
				poisonMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);
				
				String effectsHtml = CreateWikiUtil.getItemEffectsHtml(item);
				poisonMap.put("effects", effectsHtml);
				
				String recipeHtml = getRecipeForPoison(item.key);
				poisonMap.put("recipe", recipeHtml);
				
				// The flag is set when "potent" appears anywhere in the name, in any case, but
				// grouping below strips only a parenthesised "(potent)". So a name such as "Potent
				// Venom" is flagged yet forms a group of its own.
				boolean isPotent = item.name.toLowerCase().contains("potent");
				poisonMap.put("isPotent", isPotent);
				
				poisons.add(poisonMap);
			}
			
			Map<String, List<Map<String, Object>>> poisonGroups = new HashMap<>();
			for (Map<String, Object> poison : poisons) {
				String name = (String) poison.get("name");
				// Removes "(potent)" in any letter case along with the spaces around it, so "Venom
				// (Potent)" becomes "Venom" and joins the plain "Venom" entry's group.
				String baseName = name.replaceAll("(?i)\\s*\\(potent\\)\\s*", "").trim();
				
				if (!poisonGroups.containsKey(baseName)) {
					poisonGroups.put(baseName, new ArrayList<>());
				}
				poisonGroups.get(baseName).add(poison);
			}
			
			for (List<Map<String, Object>> group : poisonGroups.values()) {
				// Plain entries sort ahead of potent ones; equal flags return 0, and the stable
				// sort keeps their collection order.
				group.sort((a, b) -> {
					boolean isPotentA = (boolean) a.get("isPotent");
					boolean isPotentB = (boolean) b.get("isPotent");
					
					if (isPotentA && !isPotentB) return 1;
					if (!isPotentA && isPotentB) return -1;
					return 0;
				});
			}
			
			List<String> sortedBaseNames = new ArrayList<>(poisonGroups.keySet());
			// Each group is ordered by the price of its first entry, which after the sort above is
			// the plain version when one exists. For example, a plain poison at 20 with a potent
			// one at 60 is placed by 20. Price ties keep the HashMap's key order, which is not
			// defined.
			sortedBaseNames.sort((a, b) -> {
				int priceA = (int) poisonGroups.get(a).get(0).get("price");
				int priceB = (int) poisonGroups.get(b).get(0).get("price");
				return Integer.compare(priceA, priceB);
			});
			
			List<Map<String, Object>> sortedPoisons = new ArrayList<>();
			for (String baseName : sortedBaseNames) {
				sortedPoisons.addAll(poisonGroups.get(baseName));
			}
			
			poisons = sortedPoisons;

			data.put("poisons", poisons);

			String outputPath = CreateWikiUtil.getOutputPath("items/poisons", "index.html");
			CreateWikiUtil.processTemplate(cfg, data, outputPath, "poisons.ftl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isChildItem(ItemData item) {
		return item.isType("poison") && !item.hasTag("wikihide");
	}

	private static String getRecipeForPoison(String poisonKey) {
		return CreateWikiUtil.getRecipeHtml(poisonKey, false, 1);
	}
}
