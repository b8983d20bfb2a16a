/*
 * Renders a damage hit splash: a filled circle in the hit type's damage color, with the white
 * damage number centered over it, all sized by a scale factor. execute builds the canvas, then
 * draws the circle and then the text, so the number sits on top. Critical hits get a larger circle
 * and a trailing exclamation mark. The font comes from a static cache shared by all instances.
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

public class HitSplashDamageImageBuilder implements ImageBuilder {
    /**
     * Resolved when each instance is created, so a font cached earlier is reused.
     */
    private final Font font = getHitSplashFont();
    private final int damage;
    private final HitSplashType hitType;
    private final boolean isCrit;

    private static Font hitSplashFont;

    private static Font hitSplashFontFallback;

    private static Font getHitSplashFont() {
        if (hitSplashFont != null) {
            return hitSplashFont;
        }

        Font font = DefinedFonts.getFont("Calibri Bold");
        if (font != null) {
            hitSplashFont = font.deriveFont(17f);
            return hitSplashFont;
        }

        // Reached only when the defined font is missing. Because the defined font is asked for
        // again on each call, later calls return it instead of Arial once it becomes available.
        if (hitSplashFontFallback != null) {
            return hitSplashFontFallback;
        }

        hitSplashFontFallback = new Font("Arial", Font.BOLD, 17);
        return hitSplashFontFallback;
    }

    public HitSplashDamageImageBuilder(int damage, HitSplashType hitType, boolean isCrit) {
        this.damage = damage;
        this.hitType = hitType;
        this.isCrit = isCrit;
    }

    @Override
    public BufferedImage execute(float scale) {
        final double IMAGE_WIDTH = 40;
        final double IMAGE_HEIGHT = 30;

        // At scale 1.5 the canvas is 60 by 45 pixels.
        int widthScaled = scale(scale, IMAGE_WIDTH);
        int heightScaled = scale(scale, IMAGE_HEIGHT);
        BufferedImage bufferedImage = GraphicsUtility.getCompatibleImage(widthScaled, heightScaled, 6);
        Graphics2D g = bufferedImage.createGraphics();
        
        if (scale < 1.0) {
            GraphicsUtility.setRenderingTipsNice(g);
        }

        // The circle is drawn first so that the text is painted over it.
        drawCircle(g, scale, hitType.damageColor, isCrit, widthScaled, heightScaled);
        drawText(g, scale, isCrit, damage, widthScaled, heightScaled);

        g.dispose();
        return bufferedImage;
    }

    private void drawText(Graphics2D g, float scale, boolean isCrit, int damage, int widthScaled, int heightScaled) {
        String text = damage + "";
        if (isCrit) {
            text += "!";
        }

        Font fontScaled = Utils.scale(font, scale);
        g.setFont(fontScaled);

        int textWidth = GraphicsUtility.getWidth(g, text);
        int textHeight = GraphicsUtility.getHeight(g);

        int x = Utils.half(widthScaled - textWidth);
        // Centers the text, then nudges it one pixel left and down by the scaled 2 units;
        // drawString expects a baseline, which is why the ascent is added below.
        x--;
        int y = Utils.half(heightScaled - textHeight);
        y += Utils.uiScale(2);


        // For correct look of single digits at bigger scales
        if (scale >= 1f) {
            // Cancels the one-pixel left nudge for single-digit damage at scale 1 or more.
            if (damage < 10) {
                x++;
            }
        }

        FontMetrics metrics = g.getFontMetrics(fontScaled);
        y += metrics.getAscent();

        // For correct look at bigger scales
        if (scale >= 1f) {
            y++;
        }

        g.setColor(Color.WHITE);
        g.drawString(text, x, y);
    }

    private void drawCircle(Graphics2D g, float scale, Color damageColor, boolean isCrit, int imageWidth, int imageHeight) {
        int bonusSize = 0;
        if (isCrit) {
            bonusSize = 2;
        }

        int ovalRadius = 10 + bonusSize;
        int ovalRadiusScaled = scale(scale, ovalRadius);

        int ovalDiameterScaled = ovalRadiusScaled * 2;

        // Centers the circle. At scale 1.5 a crit radius of 12 scales to 18 with a diameter of 36,
        // so x is half of 60 minus 18.
        int x = Utils.half(imageWidth) - ovalRadiusScaled;
        int y = Utils.half(imageHeight) - ovalRadiusScaled;

        g.setColor(damageColor);
        g.fillOval(x, y, ovalDiameterScaled, ovalDiameterScaled);
    }

    /**
     * Rounds half up: scale 0.75 on a height of 30 gives 22.5, which becomes 23.
     */
    private int scale(float scale, double value) {
        return (int) Math.round(scale * value);
    }
}
