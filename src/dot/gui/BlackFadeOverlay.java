/*
 * Fills the whole screen with a near-black colour whose alpha is 1 minus fadeAmount, clamped to
 * 0..1, so lowering fadeAmount from its starting value of 1 darkens the screen. Screen size is
 * read from screenInfo on every draw, not from the element's shape. The optional text is drawn
 * only when fadeAmount has reached 0 or below, which makes the fill fully opaque.
 */
package dot.gui;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Full-screen dark overlay that fades in, with optional centered text once fully opaque
 */
public class BlackFadeOverlay extends UxConcreteElement {
    private final ScreenInfo screenInfo;
    /**
     * At 1 the overlay is invisible and at 0 it is fully opaque; values outside that range are
     * clamped when drawn.
     */
    public float fadeAmount = 1;
    private String text;

    public BlackFadeOverlay(ScreenInfo screenInfo) {
        super(new Rectangle(0, 0, 100, 100));
        this.screenInfo = screenInfo;
    }

    public BlackFadeOverlay(ScreenInfo screenInfo, String text) {
        super(new Rectangle(0, 0, 100, 100));
        this.screenInfo = screenInfo;
        this.text = text;
    }

    @Override
    protected void _draw(Graphics2D g) {
        float percent = 1f - fadeAmount;
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 1) {
            percent = 1;
        }
        g.setColor(new Color(0.04313f, 0.04313f, 0.04313f, percent));

        g.fillRect(0, 0, screenInfo.getScreenWidth(), screenInfo.getScreenHeight());

        // Text
        if (text != null) {
            if (percent >= 1) {
                // yAt is the top of a band 300 units tall, after UI scaling, centred vertically on
                // the screen.
                int yAt = (int) Math.round((screenInfo.getScreenHeight() - Utils.uiScale(300)) / 2.0);
                g.setColor(new Color(1f, 1f, 1f, percent));
                g.setFont(Utils.uiScale(DefinedFonts.Text26));
                GraphicsUtility.drawCenteredString(g, text, 0, yAt, screenInfo.getScreenWidth());
            }
        }
    }
}
