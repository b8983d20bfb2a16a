/*
 * Draws one clickable options category button and fires an OptionListItemSelected event when it is
 * pressed inside its scroll area. The constructor loads the faded icon and builds a background
 * image once from left, middle and right pieces. On each draw it fills a state color for selected,
 * hovered or plain, draws the localized name and icon, and overlays the prebuilt background last.
 * The cursor shows an action state while hovering and is cleared on exit only if this item set it.
 */
package dot.gui.options;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.CursorService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.options.events.OptionListItemSelected;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class OptionListItem extends UxConcreteElement {
  public final OptionCategory optionCategory;
  /**
   * The rectangle of the owning scroll area; presses on this item count only while its shape
   * overlaps that rectangle.
   */
  private final Rectangle scrollArea;
  private final GameContextService service;

  private BufferedImage icon;

  public boolean isSelected;
  private final Color backgroundColor = new Color(0x373d3f);
  private final Color backgroundHighlightColor = new Color(0x424a4b);
  private final Color backgroundSelectedColor = new Color(0x655938);

  private BufferedImage backgroundImage;

  public OptionListItem(GameContextService service, OptionCategory optionCategory,
                        Rectangle scrollArea, int width, int x, int y) {
    super(new Rectangle(x, y, width, 40));
    // Only the height is scaled here, because the caller passes a width that is already scaled.
    shape.height = Utils.uiScale(shape.height);

    this.optionCategory = optionCategory;
    this.service = service;
    this.scrollArea = scrollArea;

    isSelected = false;

    if(optionCategory.icon != null) {
      icon = ImageBank.instance.getImageUIScaledAlias(optionCategory.icon);
      // The icon is faded once here rather than on every draw.
      icon = GraphicsUtility.fadeImage(icon, 0.7f);
    }

    prepareBackground();
  }

  private void prepareBackground() {
    BufferedImage leftImage = ImageBank.instance.getImageUIScaledAlias("button_settings_left");
    BufferedImage middleImage = ImageBank.instance.getImageUIScaledAlias("button_settings_middle");
    BufferedImage rightImage = ImageBank.instance.getImageUIScaledAlias("button_settings_right");

    BufferedImage bufferedImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
    Graphics2D g = bufferedImage.createGraphics();
    GraphicsUtility.setRenderingTips(g);

    int xAt = 0;
    g.drawImage(leftImage, xAt, 0, null);
    xAt += leftImage.getWidth();
    // Middle tiles repeat until the width is covered, so the last tile may run past it and is
    // clipped by the image bounds.
    while(xAt < shape.width) {
      g.drawImage(middleImage, xAt, 0, null);
      xAt += middleImage.getWidth();
    }
    // The right cap is drawn at the far edge after the tiles, covering any tile that overlaps it.
    g.drawImage(rightImage, shape.width - rightImage.getWidth(), 0, null);
    g.dispose();

    backgroundImage = bufferedImage;
  }

  @Override
  protected boolean _mouseMoved(int x, int y) {
    CursorService cursorService = service.cursorService;
    cursorService.setAsAction(this);
    return true;
  }

  @Override
  protected boolean _mouseExited(int x, int y) {
    CursorService cursorService = service.cursorService;
    cursorService.clearIfSource(this);
    return true;
  }

  @Override
  protected boolean _mouseFirstPressed(int x, int y) {
    // Blocks clicks on items that lie outside the visible scroll region.
    if(!shape.intersects(scrollArea)) {
      return false;
    }
    EventBus.fire(new OptionListItemSelected(this));
    return true;
  }

  @Override
  protected void _draw(Graphics2D g) {
    int x = shape.x;
    int y = shape.y;

    // The selected fill is inset by two pixels on every side, while the hover and plain fills
    // cover the whole shape.
    if (isSelected) {
      g.setColor(backgroundSelectedColor);
      g.fillRect(x + 2, y + 2, shape.width - 4,  shape.height - 4);
    }
    else if(isMouseInside) {
      g.setColor(backgroundHighlightColor);
      g.fillRect(x, y, shape.width,  shape.height);
    } else {
      g.setColor(backgroundColor);
      g.fillRect(x, y, shape.width,  shape.height);
    }

    String name = optionCategory.nameText.localText();

    g.setColor(DefinedColors.PanelText);
    g.setFont(Utils.uiScale(DefinedFonts.Text18));
    // The text starts 48 scaled pixels in, which leaves room for the icon drawn at 7; 27 is the
    // text baseline.
    g.drawString(name, x + Utils.uiScale(48), y + +Utils.uiScale(27));

    if(icon != null) {
      g.drawImage(icon, x + Utils.uiScale(7), y + Utils.uiScale(5), null);
    }

    if(backgroundImage != null) {
      // Drawn after the fill and text, so the background works as a frame laid over them.
      g.drawImage(backgroundImage, x, y, null);
    }
  }
}
