/*
 * Hosts the repair window: a scaled panel with an exit button, a titled background image and a
 * fading backdrop, wrapping a contents element that holds the item list and details. The
 * constructor builds the background once and then centers the pane. update advances the fade each
 * frame, and _draw paints the fade before the background. repairSelectedItem passes straight to
 * the contents, which hand it on to the details panel's repair button.
 */
package dot.gui.crafting.repair;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RepairPane extends Pane implements ScreenSizeDependent, IUpdater {

  private final CraftingStationType station;
  private final RepairPaneContents repairPaneContents;
  private final GameContextService service;
  protected ScreenInfo screenInfo;

  private BufferedImage image;

  public RepairPane(GameContextService service, CraftingStationType station) {
    // The 800 by 580 base size is set unscaled here and scaled in place on the next two lines, so
    // every later size calculation uses the scaled values.
    super(new Rectangle(0, 0, 800, 580));
    this.shape.width = Utils.uiScale(this.shape.width);
    this.shape.height = Utils.uiScale(this.shape.height);
    screenInfo =  service.gameStateManager;
    this.alwaysConsumeMouseEvent = true;

    this.station = station;
    this.service = service;

    GuiUtils.addExitButton(this);

    int padding = DefinedUIConstants.getScaledPanelBorderPadding();
    int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
    // Contents sit inside the border padding on every side and below the title bar. With padding
    // 10 and title 40 on an 800 by 580 pane, they get x 10, y 50, width 780 and height 520.
    repairPaneContents = new RepairPaneContents(
            padding,
            padding + titleHeight,
            this.shape.width - (padding * 2),
            this.shape.height - (padding * 2) - titleHeight,
            service,
            station);
    childItems.add(repairPaneContents);

    // The background image is built before centering; resize only moves the pane through center
    // and does not rebuild the image.
    refresh();

    resize();
  }

  protected void refresh() {
    createImage();
  }

  private void createImage()  {
    PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Repair"), this.shape.width, this.shape.height);
    image = details.backgroundImage;
  }

  @Override
  public void resize() {
    center(service);
  }

  @Override
  public void update(double delta) {
    fade = GuiUtils.updateFade(fade, delta);
  }

  @Override
  protected void _draw(Graphics2D g) {
    GuiUtils.drawFade(g, service, fade);

    if (image != null) {
      g.drawImage(image, shape.x, shape.y, null);
    }
  }

  public void repairSelectedItem() {
    if (repairPaneContents == null) {
      return;
    }

    repairPaneContents.repairSelectedItem();
  }

}
