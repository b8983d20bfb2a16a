/*
 * Generates the books page. Every item of type skillbook or lorebook that is not tagged wikihide
 * gets a doubled-size icon and a tooltip image written under items/books/images, and one entry in
 * a template data model that also holds page titles and a three-level breadcrumb trail. The model
 * is then rendered with the books.ftl template into items/books/index.html. Any exception is
 * caught and printed, so a failure midway leaves the images written so far and skips the rendering
 * step.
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

public class CreateWikiBooks {

    public static void generateBooksPage(Configuration cfg) {
        try {
            // Create the data model for the template
            Map<String, Object> dataModel = new HashMap<>();
            dataModel.put("wikiRoot", "../../../");
            dataModel.put("currentPage", "books");
            dataModel.put("currentPageParent", "items");
            dataModel.put("currentPageTitle", "Books");
            dataModel.put("pageTitle", "Books Items - The Doors of Trithius");

            // Add breadcrumbs
            List<Map<String, Object>> breadcrumbs = new ArrayList<>();
            Map<String, Object> homeMap = new HashMap<>();
            homeMap.put("title", "Home");
            homeMap.put("url", "../../");
            breadcrumbs.add(homeMap);

            Map<String, Object> itemsMap = new HashMap<>();
            itemsMap.put("title", "Items");
            itemsMap.put("url", "../");
            breadcrumbs.add(itemsMap);

            Map<String, Object> lootMap = new HashMap<>();
            lootMap.put("title", "Books");
            // The last crumb is this page itself, so it has no link target.
            lootMap.put("url", "");
            breadcrumbs.add(lootMap);

            dataModel.put("breadcrumbs", breadcrumbs);

            // Get all book items
            List<Map<String, Object>> lootItems = new ArrayList<>();
            // Books keep the iteration order of the item bank's map; nothing here sorts them.
            List<ItemData> lootItemsList = ItemBank.instance.items.values().stream().filter(x -> isChildItem(x))
                    .collect(Collectors.toList());

            for (ItemData item : lootItemsList) {
                // Process icon image
                BufferedImage image = ImageBank.instance.getImageSafe(item.icon);
                // Nearest-neighbour scaling to exactly twice the size keeps hard pixel edges, e.g.
                // a 16x16 icon becomes 32x32.
                BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
                // Both images are named from the item key, the tooltip with a _tooltip suffix, so
                // the template can find them from iconKey alone.
                CreateWikiUtil.writeImage("items/books/images", scaled, item.key);

                // Process tooltip image
                BufferedImage tooltipImage = CreateWikiUtil.getItemTooltip(item);
                CreateWikiUtil.writeImage("items/books/images", tooltipImage, item.key + "_tooltip");

                // Create item data map
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("name", item.name);
                itemMap.put("description", item.description);
                // hasIcon only records whether the item names an icon; the image above is written
                // in either case.
                itemMap.put("hasIcon", item.icon != null);
                itemMap.put("iconKey", item.key);
                itemMap.put("weight", item.weight);
                itemMap.put("type", item.itemType.name);
                itemMap.put("hasTooltip", true);
                // Items without price details show a price of 0.
                itemMap.put("price", item.priceDetails != null ? item.priceDetails.standardPrice : 0);


                String studyRequirement = CreateWikiUtil.getStudyRequirement(item);
                itemMap.put("requirements", studyRequirement);

                Object studyReward = CreateWikiUtil.getStudyReward(item);
                itemMap.put("studyReward", studyReward);

                lootItems.add(itemMap);
            }
            dataModel.put("lootItems", lootItems);

            // Process template and write to file
            String outputPath = CreateWikiUtil.getOutputPath("items/books", "index.html");
            CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "books.ftl");

            System.out.println("Generated loot page");
        } catch (Exception e) {
            System.err.println("Failed to generate loot page:");
            e.printStackTrace();
        }
    }


    /**
     * Selection rule for this page: the item must be a skillbook or lorebook type and must not
     * carry the wikihide tag.
     */
    public static boolean isChildItem(ItemData item) {
        return (item.isType("skillbook") || item.isType("lorebook")) && !item.hasTag("wikihide");
    }
}
