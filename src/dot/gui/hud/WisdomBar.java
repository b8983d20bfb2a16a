/*
 * Draws a thin horizontal progress bar showing how far the player's wisdom XP has moved from the
 * current level's threshold toward the next one. redraw reads service.playerSkills and paints into
 * a cached image, and _draw only copies that image. The bar therefore changes only when redraw is
 * called.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.data.skills.PlayerSkills;
import dot.data.skills.XpChart;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class WisdomBar extends UxConcreteElement implements Redrawable {
	private final BufferedImage image;
	private GameContextService service;
	private Color wisdomColor = new Color(0xAF6111), backColor = new Color(0x181818);
	
	public WisdomBar(GameContextService service, int x, int y, int width) {
		super(new Rectangle(x, y, width, HEIGHT));
		// The height becomes the scaled 4 plus 4 more: 12 when uiScale doubles values.
		shape.height = Utils.uiScale(HEIGHT) + HEIGHT;
		this.service = service;
		image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
		redraw();
	}

	
	@Override
	protected boolean _mouseExited(int x, int y) {
		return true;
	}

	@Override
	protected void _draw(final Graphics2D g) {
		g.drawImage(image, shape.x, shape.y, null);
	}

	public static final int HEIGHT = 4;

	@Override
	public void redraw() {
		PlayerSkills wisdom = service.playerSkills;
		// Progress is measured within the current level: with thresholds of 100 and 300 and
		// wisdom_xp of 200, currentXP is 100 and goalXP is 200.
		int previousLevelXP = XpChart.GetNextLevelXp(wisdom.wisdom - 1);
		int nextLevelXP = XpChart.GetNextLevelXp(wisdom.wisdom);
		double currentXP = (wisdom.wisdom_xp - previousLevelXP);
		int goalXP = nextLevelXP - previousLevelXP;
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		g.setColor(backColor);
		g.fillRect(0, 0, shape.width, shape.height);
		
		// Continuing that example on a 200-wide bar, 200 * 100 / 200 gives a 100-pixel fill, drawn
		// over the full-width background.
		int width = (int)(shape.width * currentXP/goalXP);
		
		g.setColor(wisdomColor);
		g.fillRect(0, 0, width, shape.height);
		g.dispose();
	}	
}
