/*
 * Shows a banner with a title above a horizontal row of cards, one per CardSelectionData, and
 * closes itself only from outside. Cards are laid out relative to the banner width when the pane
 * is built. resize then centres the pane on screen, 100 pixels above the middle. Each update
 * advances the fade value, which _draw paints before the banner.
 */
package dot.gui.cardselection;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;

import dalrovel.IUpdater;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class CardSelectionPane extends Pane implements ScreenSizeDependent, IUpdater {

    private final ScreenInfo screenInfo;
    private final GameContextService service;
    private final String title;
    private final BufferedImage textBanner;

    public CardSelectionPane(ScreenInfo info, GameContextService service, String title, ArrayList<CardSelectionData> cards) {
        super(new Rectangle(0, 0, 750, 350));
        this.screenInfo = info;
        this.service = service;
        this.title = title;
        this.alwaysConsumeMouseEvent = true;
        
        this.textBanner = ImageBank.instance.getImage("text_banner");
        // The pane width comes from the banner image, so the cards are centred under the banner,
        // not within the starting 750.
        this.shape.width = this.textBanner.getWidth();
        
        // Each card is 150 wide with a 25 gap, so the step is 175 and the trailing gap is dropped.
        // For example, 3 cards give 3*175-25 = 500, and a 750-wide banner gives a first cardX of
        // (750-500)/2 = 125.
        int selectionAreaWidth = cards.size() * 175 - 25;
        int cardX = (int)((this.shape.width - selectionAreaWidth) / 2.0);
        // Card positions are computed while the pane is still at y = 0, before resize moves it.
        int cardY = this.shape.y + 75;
        for (CardSelectionData card : cards) {
            CardSelection cardSelection = new CardSelection(cardX, cardY, service, card);
            this.childItems.add(cardSelection);
            cardX += 175;
        }

        // Called once here so the pane is centred as soon as it is built, not only after the
        // screen size changes.
        this.resize();
    }

    @Override
    public void resize() {
        int x = (int) Math.round((this.screenInfo.getScreenWidth() - shape.width) / 2.0);
        int y = (int) Math.round((this.screenInfo.getScreenHeight() - shape.height) / 2.0) - 100;
        this.move(x, y);
    }
    
    public Integer textWidth = null;
    /**
     * The fade starts at 0.05 and is changed only through GuiUtils.updateFade.
     */
    private float fade = 0.05f;

    @Override
    public void update(double delta) {
        this.fade = GuiUtils.updateFade(this.fade, delta);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The fade is drawn first, so the banner and title appear over it.
        GuiUtils.drawFade(g, this.service, this.fade);

        g.drawImage(this.textBanner, this.shape.x, this.shape.y, null);
        
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text32);
        GraphicsUtility.drawCenteredString(g, this.title, this.shape.x, this.shape.y + 39, this.shape.width);
    }

}
