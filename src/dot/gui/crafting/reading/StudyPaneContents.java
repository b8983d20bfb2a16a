/*
 * Splits the study tab into a list column on the left, 320 units wide after UI scaling, and a
 * details panel that fills the rest of the width after a margin. The details panel is built first
 * because the list takes it as a constructor argument. The details panel also receives this
 * object, so that it can call fadeInvalidItems and refreshList. Refresh and craft requests from
 * ReadingPane are forwarded to the list and to the details panel respectively.
 */
package dot.gui.crafting.reading;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.InventoryItem;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Study UI tab used in the ReadingPane
 */
public class StudyPaneContents extends UxConcreteElement {
    
    private final CraftingStationType station;
    
    /**
     * Relative to this element's origin, at 0,0. Both the list placement and the background
     * drawing add shape.x and shape.y to it.
     */
    private final Rectangle listArea;
    
    private final StudyPaneStudyDetails studyPanestudyDetails;
    private final StudyPaneStudyList studyList;
    protected ScreenInfo screenInfo;

    // Cached object
    private BufferedImage listBackground;
    
    public StudyPaneContents(int x, int y, int width, int height, GameContextService service, CraftingStationType station) {
        super(new Rectangle(x, y, width, height));
        this.alwaysConsumeMouseEvent = true;
        this.station = station;
        
        // Layout variables
        int listWidth = Utils.uiScale(320);
        int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
        int contentAreaPadding = DefinedUIConstants.getScaledContentAreaPadding();
        int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();

        // Setup Details Pane
        Rectangle detailsArea = new Rectangle(
            this.shape.x + listWidth + betweenMargin, 
            this.shape.y,
            this.shape.width - listWidth - betweenMargin,
            this.shape.height
        );
        
        // Add items
        this.studyPanestudyDetails = new StudyPaneStudyDetails(detailsArea, service, station, this);
        // Added before the list, so it comes first in childItems.
        this.childItems.add(this.studyPanestudyDetails);
        
        // Setup List
        this.listArea = new Rectangle(
                0, 
                0,
                listWidth,
                this.shape.height
            );
        // The list is inset by the small padding on every side of listArea. For example, with a
        // padding of 6, a 320-wide area gives a list 308 wide, starting 6 units right of and below
        // the area's corner.
        this.studyList = new StudyPaneStudyList(
            this.shape.x + listArea.x + contentAreaSmallPadding,
            this.shape.y + listArea.y + contentAreaSmallPadding,
            listArea.width - (contentAreaSmallPadding * 2), 
            listArea.height - (contentAreaSmallPadding * 2),
            service,
            this.studyPanestudyDetails,
            station
        );
        this.childItems.add(this.studyList);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The list background is built lazily on the first draw and then reused. listArea is
        // final, so its size never changes afterwards.
        if (this.listBackground == null) {
            this.listBackground = PanelBuilder.getPanelContentArea(this.listArea.width, this.listArea.height);
        }
        g.drawImage(this.listBackground, this.shape.x + this.listArea.x, this.shape.y + this.listArea.y, null);
    }

    /**
     * Refreshes the list
     */
    public void refreshList() {
        this.studyList.refresh();
    }
    
    /**
     * Does the same as refreshList. ReadingPane calls this name, while the details panel calls
     * refreshList after a study starts or is cancelled.
     */
    public void refresh() {
        this.studyList.refresh();
    }

    /**
     * Crafts the selected item.
     */
    public void craftSelectedItem() {
        // craftSelectedItem is called on the details panel, which decides whether there is a
        // button to run.
        if (this.studyPanestudyDetails == null) {
            return;
        }
        this.studyPanestudyDetails.craftSelectedItem();
    }

    /**
     * Fades out all invalid items for the given item.
     * @param item selected item
     */
    public void fadeInvalidItems(InventoryItem item) {
        // Forwarded to the list whenever the details panel gets a new selection.
        this.studyList.fadeInvalidItems(item);
    }
}
