/*
 * Splits the repair window body into a fixed-width item list on the left and a details panel
 * filling the rest, and paints a paper background behind the list. The details panel is built
 * first because the list takes it as the target for selections. Refresh and repair requests coming
 * from above are routed down to these two children.
 */
package dot.gui.crafting.repair;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RepairPaneContents extends UxConcreteElement {

  private final CraftingStationType station;
  private final RepairPaneRepairList repairList;
  private final RepairPaneRepairDetails repairPanerepairDetails;
  private final GameContextService service;
  protected ScreenInfo screenInfo;

  private final Rectangle listArea;
  private BufferedImage listBackground;

  public RepairPaneContents(int x, int y, int width, int height, GameContextService service, CraftingStationType station) {
    super(new Rectangle(x, y, width, height));

    this.alwaysConsumeMouseEvent = true;
    this.station = station;
    this.service = service;

    int listWidth = Utils.uiScale(260);
    int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
    DefinedUIConstants.getScaledContentAreaPadding();
    int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();

    // The details area starts after the list width plus the between margin and takes the remaining
    // width at full height. For example, a width of 700 with a list of 260 and a margin of 10
    // leaves 430.
    Rectangle detailsArea = new Rectangle(
            this.shape.x + listWidth + betweenMargin,
            this.shape.y,
            this.shape.width - listWidth - betweenMargin,
            this.shape.height);
    repairPanerepairDetails = new RepairPaneRepairDetails(
            detailsArea,
            service,
            station,
            this);
    childItems.add(repairPanerepairDetails);
    

    // listArea is relative to this element's origin. It is offset by shape.x and shape.y both when
    // placing the list and when drawing its background, and the list itself is inset by the small
    // padding on every side.
    listArea = new Rectangle(
      0,
      0,
      listWidth,
      this.shape.height);
    repairList = new RepairPaneRepairList(
      this.shape.x + listArea.x + contentAreaSmallPadding,
      this.shape.y + listArea.y + contentAreaSmallPadding,
      listArea.width - (contentAreaSmallPadding * 2),
      listArea.height - (contentAreaSmallPadding * 2),
      this.service,
      repairPanerepairDetails,
      station);
    childItems.add(repairList);
  }

  @Override
  protected void _draw(Graphics2D g) {

    // The background is built on first draw and cached. It covers the unpadded list area, so the
    // padding shows as a margin around the list.
    if (listBackground == null) {
      listBackground = PanelBuilder.getPanelContentArea(listArea.width, listArea.height);
    }
    g.drawImage(listBackground, this.shape.x + listArea.x, this.shape.y + listArea.y, null);
  }

  public void refreshList() {
    repairList.refresh();
  }

  public void refresh() {
    repairList.refresh();
  }

  public void repairSelectedItem() {
    if (repairPanerepairDetails == null) {
      return;
    }

    repairPanerepairDetails.repairSelectedItem();
  }
}
