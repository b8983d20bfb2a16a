/*
 * Tooltip box that lists an unlock's costs for a skill. Its height is fixed once at construction
 * by drawing the contents into a throwaway image, taking the returned bottom y and adding 13
 * scaled pixels. _draw paints the border, the background and the same contents.
 */
package dot.gui.sidepanes.skilldetails;

import dot.data.abilities.ItemUnlockData;
import dot.data.skills.SkillData;
import dot.gui.GuiUtils;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class BuyToolTip extends UxConcreteElement {
    private final ItemUnlockData unlockInfo;
    private final SkillData skill;

    Color borderColor = new Color(0x8B8B8A);
    Color backgroundColor = new Color(0x55353C);
    Color textColor = new Color(0xFFE9D1);
    Color textFadeColor = new Color(0xC3C3C3);

    public BuyToolTip(int x, int y, int width, ItemUnlockData unlockInfo, SkillData skill) {
        // The initial height of 59 is only scaled and then replaced by the measured height; the
        // given width is used unscaled.
        super(new Rectangle(x, y, width, 59));

        shape.height = Utils.uiScale(shape.height);
        this.skill = skill;

        this.unlockInfo = unlockInfo;

        dummyDrawAndSetHeight();
    }

    private void dummyDrawAndSetHeight() {
        BufferedImage newImage = GraphicsUtility.createCompatibleImage(shape.width, 1);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // The returned y is absolute, so shape.y is subtracted and a 13-pixel bottom margin is
        // added.
        shape.height = drawToolTipContents(g) + Utils.uiScale(13) - shape.y;

        g.dispose();
    }

    private int drawToolTipContents(Graphics2D g) {
        int yAt = shape.y + Utils.uiScale(5);

        // With no unlock info the box holds only the 5-pixel top margin, so the measured height is
        // 5 + 13 scaled pixels.
        if(unlockInfo == null) { return yAt; }

        return GuiUtils.drawAbilityCosts(g, shape, unlockInfo, skill, shape.x, yAt);
    }

    @Override
    protected void _draw(Graphics2D g) {
        GraphicsUtility.drawWithBorder(g, shape, Utils.uiScale(2), borderColor, backgroundColor);
        drawToolTipContents(g);
    }
}
