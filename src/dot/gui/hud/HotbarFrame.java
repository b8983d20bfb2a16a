/*
 * Produces the decorative frame drawn over the ability grid. At ten columns it uses a prebuilt,
 * already scaled image chosen by row count. Wider bars get a frame composed at raw size from end
 * columns, pairs of filler tiles and a centre piece, which is then scaled once. The caller places
 * the shape, and drawing is offset by the side and top margins that the image includes.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.data.ImageBank;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import static dalrovel.Utils.uiScale;

public class HotbarFrame extends UxConcreteElement {

    private final BufferedImage frameImage;
    private final GameContextService service;

    public HotbarFrame(GameContextService service, int hotbarColumns, int hotbarRows) {
        super(new Rectangle(0, 0, Hotbar.WIDTH, Hotbar.HEIGHT));
        this.service = service;

        // Any row count other than one or two is treated as three.
        if (hotbarColumns == Hotbar.MIN_COLUMNS) {
            int hotbarRowShiftRaw = (hotbarRows - 1) * Hotbar.SLOT_STEP;
            shape.width = uiScale(Hotbar.WIDTH);
            shape.height = uiScale(Hotbar.HEIGHT + hotbarRowShiftRaw);
            if (hotbarRows == Hotbar.MIN_ROWS)
                frameImage = ImageBank.instance.getImageUIScaled("ui_abilitybar_frame");
            else if (hotbarRows == 2)
                this.frameImage = ImageBank.instance.getImageUIScaled("ui_abilitybar_frame_2x10");
            else
                this.frameImage = ImageBank.instance.getImageUIScaled("ui_abilitybar_frame_3x10");
            return;
        }

        int hotbarColumnExtra = hotbarColumns - Hotbar.MIN_COLUMNS;
        int hotbarColumnShift = hotbarColumnExtra * Hotbar.SLOT_STEP;
        int hotbarRowShift = (hotbarRows - 1) * Hotbar.SLOT_STEP;
        int width = Hotbar.WIDTH + hotbarColumnShift;
        int height = Hotbar.HEIGHT + hotbarRowShift;
        // The canvas is composed in raw pixels and scaled once at the end. This local shadows the
        // field until that scaled copy is assigned.
        BufferedImage frameImage =
                GraphicsUtility.getCompatibleImage(width + 2 * Hotbar.SIDE_WIDTH, height + Hotbar.TOP_HEIGHT,
                        6);
        Graphics2D g = frameImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        BufferedImage leftColumn;
        BufferedImage rightColumn;
        if (hotbarRows == Hotbar.MIN_ROWS) {
            leftColumn = ImageBank.instance.getImage("ui_abilitybar_left_column1");
            rightColumn = ImageBank.instance.getImage("ui_abilitybar_right_column1");
        } else if (hotbarRows == 2) {
            leftColumn = ImageBank.instance.getImage("ui_abilitybar_left_column2");
            rightColumn = ImageBank.instance.getImage("ui_abilitybar_right_column2");
        } else {
            leftColumn = ImageBank.instance.getImage("ui_abilitybar_left_column3");
            rightColumn = ImageBank.instance.getImage("ui_abilitybar_right_column3");
        }
        g.drawImage(leftColumn, 0, 0, null);
        // The right column moves out by the added width: raw x 549 at ten columns, and 687 with
        // three extra columns.
        g.drawImage(rightColumn, Hotbar.WIDTH - 3 + hotbarColumnShift, 0, null);

        final int tileStep = 23;
        // There is one filler fewer than extra columns. Left tiles move right from raw x 48 and
        // right tiles move left, 23 apart, with the centre piece between them. With three extra
        // columns the tiles land at 48 and 71 on the left, 665 and 642 on the right, and the
        // centre piece at 91.
        final int tileCount = hotbarColumnExtra - 1;
        if (tileCount > 0) {
            BufferedImage leftTile = ImageBank.instance.getImage("ui_abilitybar_left_tile");
            BufferedImage rightTile = ImageBank.instance.getImage("ui_abilitybar_right_tile");
            int xLeftAt = 2 * Hotbar.SIDE_WIDTH - 2;
            int xRightAt = 573 + tileCount * Hotbar.SLOT_STEP;
            // Tiles are drawn on a single band at raw y 52 whatever the row count.
            int yAt = Hotbar.TOP_HEIGHT + 23;
            for (int i = 0; i < tileCount; i++) {
                g.drawImage(leftTile, xLeftAt, yAt, null);
                g.drawImage(rightTile, xRightAt, yAt, null);
                xLeftAt += tileStep;
                xRightAt -= tileStep;
            }
        }
        BufferedImage centerPiece = ImageBank.instance.getImage("ui_abilitybar_center_piece");
        g.drawImage(centerPiece, 45 + tileCount * tileStep, 0, null);

        g.dispose();

        // The shape uses the scaled inner size, matching how Hotbar sizes its own shape.
        shape.width = uiScale(width);
        shape.height = uiScale(height);
        this.frameImage = uiScale(frameImage);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Offsets position for Graphics2D interpretation
        int xOrigin = shape.x - uiScale(Hotbar.SIDE_WIDTH);
        int yOrigin = shape.y - uiScale(Hotbar.TOP_HEIGHT);
        g.drawImage(frameImage, xOrigin, yOrigin, null);
    }
}
