/*
 * Splits the salvage window's inner area into a fixed-width item list on the left and a details
 * panel filling the rest on the right. The details panel is built first because the list receives
 * it and pushes each clicked item into it. The details panel in turn holds this object, so it can
 * ask for the list to be rebuilt after a successful salvage. Only the list background is painted
 * here, created lazily on the first draw.
 */
package dot.gui.crafting.salvage;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.interaction.salvage.SalvageService;
import dot.items.PlayerInventory;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SalvagePaneContents extends UxConcreteElement {

    private final CraftingStationType station;
    private final SalvagePaneSalvageList salvageList;
    private final SalvagePaneSalvageDetails salvagePanesalvageDetails;
    private final Rectangle listArea;
    protected ScreenInfo screenInfo;
    private BufferedImage listBackground;

    public SalvagePaneContents(int x, int y, int width, int height, GameContextService service, CraftingStationType station) {
        super(new Rectangle(x, y, width, height));
        this.alwaysConsumeMouseEvent = true;
        this.station = station;
        // Width of the left column in scaled pixels; the details area begins one between-margin to
        // the right of it.
        int listWidth = Utils.uiScale(260);
        int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
        int contentAreaPadding = DefinedUIConstants.getScaledContentAreaPadding();
        int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
        
        PlayerInventory playerInventory = service.playerInventory;
        SalvageService salvageService = service.salvageService;

        // These are absolute coordinates. For example, with the shape at (10, 50), width 780, list
        // width 260 and margin 10, the details area sits at (280, 50) and is 510 wide.
        Rectangle detailsArea = new Rectangle(shape.x + listWidth + betweenMargin, shape.y, shape.width - listWidth - betweenMargin, shape.height);
        salvagePanesalvageDetails = new SalvagePaneSalvageDetails(detailsArea, service, station, this);
        childItems.add(salvagePanesalvageDetails);

        // Unlike detailsArea, listArea is relative to this element's origin. The list itself is
        // inset from it by the small padding on every side.
        listArea = new Rectangle(0, 0, listWidth, shape.height);
        salvageList = new SalvagePaneSalvageList(shape.x + listArea.x + contentAreaSmallPadding, shape.y + listArea.y + contentAreaSmallPadding,
                listArea.width - contentAreaSmallPadding*2, listArea.height - contentAreaSmallPadding*2, service, salvagePanesalvageDetails, playerInventory, station);
        childItems.add(salvageList);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Created on the first draw and then kept; a later change of size does not rebuild it.
        if (listBackground == null) {
            listBackground = PanelBuilder.getPanelContentArea(listArea.width, listArea.height);
        }
        g.drawImage(listBackground, shape.x + listArea.x, shape.y + listArea.y, null);
    }

    /**
     * Both refresh methods rebuild only the list; the details panel is left as it is.
     */
    public void refreshList() {
        salvageList.refresh();
    }

    public void refresh() {
        salvageList.refresh();
    }

    public void craftSelectedItem() {
        if (salvagePanesalvageDetails == null)
            return;
        
        salvagePanesalvageDetails.craftSelectedItem();

    }

}
