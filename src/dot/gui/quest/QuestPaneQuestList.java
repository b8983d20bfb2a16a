/*
 * Builds a scrollable, grouped quest list. Active quests are bucketed by their starting location
 * name, or "Other" when there is none, and completed quests go under "Completed". Each bucket gets
 * a collapsible category header. recalculateHeights lays headers and items out top-down, and runs
 * again whenever a header is clicked. Clicking a quest clears the selected mark on every list item
 * and sends that quest to the details pane. selectItem restores a selection by quest key.
 */
package dot.gui.quest;

import dot.GameContextService;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.itemlist.ItemListCategory;
import dot.gui.itemlist.ItemListCategoryItem;
import dot.quests.QuestService;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestPaneQuestList extends ScrollPane {
    private final GameContextService service;
    private final QuestPaneQuestDetails questPaneQuestDetails;
    private int contentHeight;
    /**
     * Quests share a header only when their LocalizableText keys match as map keys. Each bucket's
     * items are positioned under that bucket's header.
     */
    private HashMap<LocalizableText, ArrayList<ItemListCategoryItem>> categoryItemBuckets;
    private ArrayList<ItemListCategory> categories;

    public QuestPaneQuestList(
            int x,
            int y,
            int width,
            int height,
            QuestPaneQuestDetails questPaneQuestDetails,
            GameContextService service
    ) {
        super(x, y, width, height, null);
        this.drawBorder = false;

        this.questPaneQuestDetails = questPaneQuestDetails;
        this.categories = new ArrayList<>();
        this.service = service;

        initializeList();
    }

    /**
     * Lays out one category from yPosition and returns the y below it. An empty bucket hides its
     * header and adds no height. A collapsed one shows only its header. For example, from y 100
     * with a 30-high header and two 25-high items, it returns 180 and sets contentHeight to 80
     * plus 30 scaled units of padding.
     */
    private int recalculateCategory(ItemListCategory category, ArrayList<ItemListCategoryItem> items, int yPosition) {
        if (items.isEmpty()) {
            category.setVisible(false);
            return yPosition;
        }

        category.shape.y = yPosition;
        yPosition += category.shape.height;
        if (category.isCollapsed) {
            for (ItemListCategoryItem item : items) {
                item.setVisible(false);
            }
        } else {
            for (ItemListCategoryItem item : items) {
                item.setVisible(true);
                item.shape.y = yPosition;
                yPosition += item.shape.height;
            }
        }

        // Positions only increase, so the last non-empty category to run leaves contentHeight at
        // the bottom of the whole list.
        contentHeight = yPosition - shape.y + Utils.uiScale(30);
        return yPosition;
    }

    public void initializeList() {
        QuestService questService = service.questService;
        // Quests are looped in order: active ones first, then completed ones into a single
        // "Completed" bucket.
        categoryItemBuckets = new HashMap<>();
        for (Quest quest: questService.questsActive) {
            LocalizableText locationText;
            if (quest.startingLocationNameText != null) {
                locationText = quest.startingLocationNameText;
            } else {
                locationText = LocalizableText.T("Other");
            }

            ItemListCategoryItem item = createListItem(quest);
            childItems.add(item);
            ArrayList<ItemListCategoryItem> itemList = categoryItemBuckets.computeIfAbsent(locationText, key -> new ArrayList<>());

            itemList.add(item);
        }
        for (Quest quest: questService.questsCompleted) {
            LocalizableText locationText = LocalizableText.T("Completed");

            ItemListCategoryItem item = createListItem(quest);
            childItems.add(item);
            ArrayList<ItemListCategoryItem> itemList = categoryItemBuckets.computeIfAbsent(locationText, key -> new ArrayList<>());

            itemList.add(item);
        }

        QuestPaneQuestList parent = this;
        // Collapsing or expanding a header changes which items take space, so the whole list is
        // laid out again.
        ICommand categoryClick = () -> {
            parent.recalculateHeights();
        };

        // Headers are recreated from the map's entries, so their order follows HashMap iteration
        // rather than the order in which quests were added.
        categories.clear();
        for (Map.Entry<LocalizableText, ArrayList<ItemListCategoryItem>> category : categoryItemBuckets.entrySet()) {
            ItemListCategory questCategory =
                    new ItemListCategory(shape.x, shape.y, categoryClick, shape, category.getKey());
            questCategory.shape.width = shape.width - 10;
            childItems.add(questCategory);
            categories.add(questCategory);
        }

        recalculateHeights();
    }

    private ItemListCategoryItem createListItem(Quest quest) {
        // Clears the selected mark on every list item in this pane before showing the clicked
        // quest in the details pane.
        ICommand onClick = () -> {
            for (UxElement control : childItems) {
                if (control instanceof ItemListCategoryItem) {
                    ItemListCategoryItem casted = (ItemListCategoryItem) control;
                    casted.isSelected = false;
                }
            }
            questPaneQuestDetails.selectQuest(quest);
        };
        ItemListCategoryItem item =
                new ItemListCategoryItem(
                        shape.x, shape.y, service, quest.titleText, null, onClick, shape);
        // The key is what selectItem matches against when restoring a saved selection.
        item.key = quest.key;
        item.shape.width = shape.width - 10;

        return item;
    }

    private void recalculateHeights() {
        // Layout starts at the pane's own top, because children are positioned in absolute
        // coordinates.
        int yPosition = shape.y;
        for (ItemListCategory category : categories) {
            ArrayList<ItemListCategoryItem> items = categoryItemBuckets.get(category.text);
            yPosition = recalculateCategory(category, items, yPosition);
        }
        recalculateScroll();
    }

    @Override
    protected int getContentsHeight() {
        return contentHeight;
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
        GraphicsUtility.setRenderingTips(g);
        // An empty category list means there were neither active nor completed quests, so a
        // placeholder is drawn instead.
        if (categories.isEmpty()) {
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            int padding = DefinedUIConstants.getScaledContentAreaPadding();
            g.drawString(GameContextService.L("No quests"), padding, padding);
            return;
        }

        ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
        for (UxElement item: clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }

    @Override
    protected void _scrolled(int scrollAmount) {
    }

    /**
     * Finds the first item, across all buckets, whose key equals the given one and selects it. A
     * null key or no match leaves the selection unchanged.
     */
    public void selectItem(String lastSelected) {
        if (lastSelected == null) {
            return;
        }
        ItemListCategoryItem item =
                categoryItemBuckets.values().stream()
                .flatMap(x -> x.stream())
                        .filter(x -> x.key != null)
                        .filter(x -> x.key.equals(lastSelected))
                        .findFirst().orElse(null);
        if (item != null) {
            item.selectItem();
        }
    }
}
