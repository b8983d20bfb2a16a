/*
 * Shows the player's active quests as a vertical stack of same-sized rows inside a scroll pane.
 * refresh rebuilds the rows from the quest service's active list. It detaches the previous rows
 * from the pane's children, then adds each new row both to questItems and to childItems.
 * getContentsHeight sizes the scrollable area from questItems, and _drawPaneContents paints each
 * row shifted by the scroll offsets. The list starts empty and shows nothing until refresh has
 * run.
 */
package dot.gui.sidepanes.questpane;

import dot.GameContextService;
import dot.data.StatModifierCategory;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.quests.data.Quest;

import dalrovel.Tuple;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuestList extends ScrollPane {

    private final GameContextService service;
    private final ScreenInfo screenInfo;

    /**
     * Rows built by the last refresh, in the order of the active quest list; it mirrors the
     * QuestListItem entries in childItems and drives both drawing and content height.
     */
    private ArrayList<QuestListItem> questItems;

    public QuestList(GameContextService gameContext, ScreenInfo screenInfo, int x, int y, int width, int height) {
        super(x, y, width, height, null);
        this.showScrollBarAlways = false;
        this.drawBorder = false;


        this.service = gameContext;
        this.screenInfo = screenInfo;

        this.questItems = new ArrayList<>();
    }

    @Override
    protected int getContentsHeight() {
        if (service == null) { return 0; }

        if (questItems.isEmpty()) { return 0; }

        // Only the first row is measured because every row is created with the same fixed height;
        // with 26-pixel rows and 3 quests the content height is 3 * (26 + 2) = 84.
        QuestListItem first = questItems.get(0);
        int height = first.shape.height;
        // This 2-pixel gap matches the step refresh uses between rows, so the scroll range lines
        // up with the row positions.
        int padding = 2;

        return questItems.size() * (height + padding);
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xOffset, int yOffset) {
        GraphicsUtility.setRenderingTips(g);

        for (QuestListItem item : questItems) {
            // Rows are painted here with the scroll offsets applied, because refresh flags each
            // one with setDrawOverride.
            item.overrideDraw(g, xOffset, yOffset);
        }
    }

    public void refresh() {
        // Loops over a clone so rows can be removed from childItems during the loop; children that
        // are not quest rows are left in place.
        CopyOnWriteArrayList<UxElement> childItems = (CopyOnWriteArrayList<UxElement>)this.childItems.clone();
        this.questItems.clear();

        for (UxElement childItem : childItems) {
            if(childItem instanceof QuestListItem) {
                childItem.setVisible(false);
                this.childItems.remove(childItem);
            }
        }

        int x = shape.x;
        // Rows start 2 pixels below the pane top and step by row height plus 2, so 26-pixel rows
        // land at top+2, top+30 and top+58.
        int y = shape.y + 2;


        ArrayList<Quest> questsActive = this.service.questService.questsActive;
        for (Quest quest : questsActive) {

            // Each row is indented 10 pixels from the pane's left edge.
            QuestListItem childItem = new QuestListItem(x + 10, y, quest);
            y += childItem.shape.height + 2;

            childItem.setDrawOverride(true);
            this.questItems.add(childItem);
            this.childItems.add(childItem);
        }

        // Recomputes scrolling after the row list changes, so the scroll range follows the new
        // getContentsHeight.
        recalculateScroll();
    }

    private ArrayList<Tuple<StatModifierCategory, ArrayList<StatModifierType>>> getCategories() {
        var stats = service.player.statsComponent;
        var statCategories = new ArrayList<Tuple<StatModifierCategory, ArrayList<StatModifierType>>>();
        for (StatModifierType statType : StatModifierTypes.instance.map.values()) {
            if(statType.category == null || !statType.showInCharacterSheet) {
                continue;
            }

            if(!statType.alwaysShow) {
                var total = stats.getTotal(statType);
                var stat = stats.get(statType);
                if(total == 0 && stat.base == 0) {
                    continue;
                }
            }

            ArrayList<StatModifierType> categoryItems = null;
            Optional<Tuple<StatModifierCategory, ArrayList<StatModifierType>>> matching = statCategories
                    .stream()
                    .filter(x -> x.x.key.equals(statType.category.key))
                    .findFirst();

            if(matching.isEmpty()) {
                categoryItems = new ArrayList<>();
                statCategories.add(new Tuple<>(statType.category, categoryItems));
            } else {
                categoryItems = matching.get().y;
            }

            categoryItems.add(statType);
        }
        statCategories.sort(Comparator.comparing(categoryTuple -> categoryTuple.x, StatModifierCategory.comparator));
        return statCategories;
    }
}
