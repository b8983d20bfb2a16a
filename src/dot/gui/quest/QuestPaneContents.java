/*
 * Splits its area into a fixed-width quest list on the left and a details area on the right, with
 * a margin between them. Each side holds a scroll pane inset by the small content padding. The
 * details pane is built first because the list is handed it and forwards quest clicks to it. After
 * both exist, the quest key saved in the "last_selected_quest" flag is reselected. Both area
 * backgrounds are built on first draw and then cached.
 */
package dot.gui.quest;

import dot.GameContextService;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.interaction.salvage.SalvageService;
import dot.items.PlayerInventory;
import dot.quests.data.Quest;

import dalrovel.Utils;
import dalrovel.gui.LocalizationDependent;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class QuestPaneContents extends UxConcreteElement implements LocalizationDependent {
    private final QuestPaneQuestList questList;
    private final QuestPaneQuestDetails questPanequestDetails;
    private final Rectangle listArea;
    private final Rectangle contentArea;
    protected ScreenInfo screenInfo;
    private BufferedImage listBackground;
    private BufferedImage contentBackground;

    public QuestPaneContents(int x, int y, int width, int height, GameContextService service) {
        super(new Rectangle(x, y, width, height));
        alwaysConsumeMouseEvent = true;
        // The list column is 300 scaled units wide, and the details area takes all remaining width
        // after the between-margin.
        int listWidth = Utils.uiScale(300);
        int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
        int panelPadding = DefinedUIConstants.getScaledContentAreaPadding();
        int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();

        PlayerInventory playerInventory = service.playerInventory;
        SalvageService salvageService = service.salvageService;

        // CONTENTS - start with the right because the items will refer to it
        contentArea =
                new Rectangle(listWidth + betweenMargin, 0, shape.width - listWidth - betweenMargin, shape.height);
        // contentArea is relative to this element, but the child scroll panes take absolute
        // positions, so shape.x and shape.y are added. For example, with listWidth 300, margin 10
        // and width 880, contentArea starts at x 310 and is 570 wide, and the details pane is
        // inset by the small padding on every side.
        questPanequestDetails =
                new QuestPaneQuestDetails(
                        new Rectangle(
                                shape.x + contentArea.x + contentAreaSmallPadding,
                                shape.y + contentArea.y + contentAreaSmallPadding,
                                contentArea.width - contentAreaSmallPadding * 2,
                                contentArea.height - contentAreaSmallPadding * 2),
                        service,
                        this);
        childItems.add(questPanequestDetails);

        // LIST AREA
        listArea = new Rectangle(0, 0, listWidth, shape.height);
        // The list uses the same relative-to-absolute conversion and inset as the details pane,
        // but on the left column.
        questList =
                new QuestPaneQuestList(
                        shape.x + listArea.x + contentAreaSmallPadding,
                        shape.y + listArea.y + contentAreaSmallPadding,
                        listArea.width - contentAreaSmallPadding * 2,
                        listArea.height - contentAreaSmallPadding * 2,
                        questPanequestDetails,
                        service);
        childItems.add(questList);
        // selectItem returns immediately when the flag is null, so a first opening with no saved
        // value selects nothing.
        String lastSelected = service.getFlag("last_selected_quest");
        questList.selectItem(lastSelected);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The area sizes are final, so each background is built once, on the first draw, and
        // reused afterwards.
        if (listBackground == null) {
            listBackground = PanelBuilder.getPanelContentArea(listArea.width, listArea.height);
        }
        g.drawImage(listBackground, shape.x + listArea.x, shape.y + listArea.y, null);

        if (contentBackground == null) {
            contentBackground = PanelBuilder.getPanelContentArea(contentArea.width, contentArea.height);
        }
        g.drawImage(contentBackground, shape.x + contentArea.x, shape.y + contentArea.y, null);
    }

    @Override
    public void relocalize() {
        // The details are redrawn first, then refresh rebuilds the list so that its texts are
        // regenerated as well.
        questPanequestDetails.relocalize();
        refresh();
    }

    /**
     * Returns an empty string instead of null when the details pane has no quest, which is what
     * the close handler stores.
     */
    public String getSelected() {
        Quest item = questPanequestDetails.selectedItem();
        if (item == null) {
            return "";
        } else {
            return item.key;
        }
    }

    /**
     * Rebuilds the list entries and category headers from the quest service's current active and
     * completed quests.
     */
    public void refreshList() {
        questList.initializeList();
    }

    public void refresh() {
        questList.initializeList();
    }
}
