/*
 * Renders a word, such as a localized miss or parry label, in white bold text centered on a canvas
 * scaled from 60 by 30 units. Unlike the damage builder, it draws no circle and applies no pixel
 * nudge except a one-pixel drop at scale 1 or more.
 */
package dot.render.hitsplash;

import dot.combat.HitSplashType;
import dot.gui.DefinedFonts;
import dot.render.ImageBuilder;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class HitSplashTextImageBuilder implements ImageBuilder {
    private final Font font = DefinedFonts.Text17Bold;
    private final String text;
    private final HitSplashType hitType;

    public HitSplashTextImageBuilder(String text, HitSplashType hitType) {
        this.text = text;
        this.hitType = hitType;
    }

    @Override
    public BufferedImage execute(float scale) {
        // Wider than the 40-unit damage canvas so whole words fit; at scale 0.5 the canvas is 30
        // by 15.
        final double IMAGE_WIDTH = 60;
        final double IMAGE_HEIGHT = 30;

        int widthScaled = scale(scale, IMAGE_WIDTH);
        int heightScaled = scale(scale, IMAGE_HEIGHT);
        BufferedImage bufferedImage = GraphicsUtility.getCompatibleImage(widthScaled, heightScaled, 6);
        
        Graphics2D g = bufferedImage.createGraphics();
        
        // Quality rendering hints are set only when the image is shrunk below scale 1.
        if (scale < 1.0) {
            GraphicsUtility.setRenderingTipsNice(g);
        }

        drawText(g, scale, text, widthScaled, heightScaled);

        g.dispose();
        return bufferedImage;
    }

    private void drawText(Graphics2D g, float scale, String text, int widthScaled, int heightScaled) {
        Font fontScaled = Utils.scale(font, scale);
        g.setFont(fontScaled);

        int textWidth = GraphicsUtility.getWidth(g, text);
        int textHeight = GraphicsUtility.getHeight(g);

        int x = Utils.half(widthScaled - textWidth);
        int y = Utils.half(heightScaled - textHeight);

        FontMetrics metrics = g.getFontMetrics(fontScaled);
        // drawString positions text by its baseline, so adding the ascent turns the centered top
        // edge into a baseline.
        y += metrics.getAscent();

        // For correct look at bigger scales
        if (scale >= 1f) {
            y++;
        }

        g.setColor(Color.WHITE);
        g.drawString(text, x, y);
    }

    private int scale(float scale, double value) {
        return (int) Math.round(scale * value);
    }

}
