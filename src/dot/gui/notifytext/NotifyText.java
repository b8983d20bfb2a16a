/*
 * Shows one centered, UI-scaled notification line with a drop shadow. Its width and horizontal
 * centering come from the screen width, and the width is recomputed on every resize or scale
 * reset; its vertical position is left to the owner, which sets the y coordinate of the shape.
 */
package dot.gui.notifytext;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxScalingElement;

import java.awt.Color;
import java.awt.Graphics2D;

public class NotifyText extends UxConcreteElement implements ScreenSizeDependent, UxScalingElement {
  private final ScreenInfo info;
  private final String text;
  public static final int WIDTH = 600;
  public static final int HEIGHT = 35;

  public static final int SHADOW_SHIFT = 2;

  public NotifyText(GameContextService service, String text) {
    super(0, 0, WIDTH, HEIGHT);
    // The base constructor receives unscaled sizes, so they are scaled here, and resize then
    // repeats the scaling from the constants.
    shape.width = Utils.uiScale(shape.width);
    shape.height = Utils.uiScale(shape.height);
    info = service.gameStateManager;

    this.text = text;
    resize();
  }

  @Override
  protected void _draw(Graphics2D g) {
    g.setFont(Utils.uiScale(DefinedFonts.Text20));
    // The black pass at the unshifted position serves as the shadow, and the colored pass drawn
    // after it sits up and to the left.
    g.setColor(Color.BLACK);
    GraphicsUtility.drawCenteredString(g, text, shape.x, shape.y, shape.width);

    int shift = Utils.uiScaleHalfDown(SHADOW_SHIFT);
    g.setFont(Utils.uiScale(DefinedFonts.Text20));
    g.setColor(DefinedColors.PanelText);
    GraphicsUtility.drawCenteredString(g, text, shape.x - shift, shape.y - shift, shape.width);
  }

  @Override
  public void resize() {
    shape.width = Utils.uiScale(WIDTH);
    shape.height = Utils.uiScale(HEIGHT);
    int screenWidth = info.getScreenWidth();
    // Centers horizontally by rounding half of the leftover width; for example, a 1920 screen and
    // a 600 width give x = 660.
    shape.x = (int) Math.round((screenWidth - shape.width) / 2.0);
  }

  @Override
  public void resetScale() {
    resize();
  }

}
