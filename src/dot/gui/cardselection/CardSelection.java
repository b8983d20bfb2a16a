/*
 * Draws one clickable card, 150 by 190 pixels: an outline, a fill, an optional image at the
 * top-left corner and a caption near the bottom. The outline and fill switch to highlight colours
 * while the mouse is inside. Pressing the card fires an event that carries its CardSelectionData.
 * Entering the card sets the shared action cursor with this card as its source, and leaving clears
 * the cursor only if this card is still that source.
 */
package dot.gui.cardselection;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.CursorService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.cardselection.events.PlayerSelectionPaneCardSelectedEvent;

import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class CardSelection extends UxConcreteElement {

    private final String text;
    private final GameContextService service;
    private final CardSelectionData card;
    private BufferedImage image;

    public CardSelection(int x, int y, GameContextService service, CardSelectionData card) {
        // The size is fixed, so the caller chooses only the top-left corner. CardSelectionPane
        // steps each card 175 pixels to the right.
        super(new Rectangle(x, y, 150, 190));
        this.service = service;
        this.text = card.text;
        this.card = card;
        
        // A null imageKey leaves image null, and _draw then skips the picture.
        if (card.imageKey != null) {
            this.image = ImageBank.instance.getImageSafe(card.imageKey);
        }
    }
    
    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // Subscribers get the whole data object, so the chosen command stays with the card.
        EventBus.fire(new PlayerSelectionPaneCardSelectedEvent(this.card));

        return true;
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        CursorService cursorService = this.service.cursorService;
        cursorService.setAsAction(this);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        CursorService cursorService = this.service.cursorService;
        // Passing this card as the source means another element's cursor is left in place if that
        // element set it after this card.
        cursorService.clearIfSource(this);

        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (this.isMouseInside) {
            g.setColor(DefinedColors.PanelBorderHighlight);
            // The rectangle is one pixel larger on every side, and the inner fill below covers all
            // of it except a 1-pixel outline.
            g.fillRect(this.shape.x - 1, this.shape.y - 1, this.shape.width + 2, this.shape.height + 2);
        } else {
            g.setColor(Color.black);
            g.fillRect(this.shape.x - 1, this.shape.y - 1, this.shape.width + 2, this.shape.height + 2);
        }
        
        if (this.isMouseInside) {
            g.setColor(DefinedColors.PanelHighlight);
        } else  {
            g.setColor(DefinedColors.PanelInnerBackground);
        }
        g.fill(this.shape);
        
        if (this.image != null) {
            g.drawImage(this.image, this.shape.x, this.shape.y, null);
        }
        
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text20);
        // The caption is centred across the card's width, 30 pixels above the bottom edge.
        GraphicsUtility.drawCenteredString(g, this.text, this.shape.x, this.shape.y + this.shape.height - 30, this.shape.width);
    }

}
