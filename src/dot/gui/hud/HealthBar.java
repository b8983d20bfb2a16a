/*
 * Renders the player's life into an off-screen image as a red fill from the left, a blue shield
 * overlay from the right and a "life (shield) / total" label. _draw only copies the last image.
 * redraw reads the player's LifeComponent each time it runs.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.engine.component.LifeComponent;
import dot.gui.DefinedColors;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class HealthBar extends UxConcreteElement implements Redrawable {

	private final BufferedImage image;

	private GameContextService service;

	private Color EmptyHealthColor = new Color(0x606060);
	private Color FullHealthColor = new Color(0x742323);
	private Color ShieldColor = new Color(0x235574);
	private Color TextColor = DefinedColors.NormalText;
	private Font TextFont = new Font("Arial", Font.BOLD, 13);

	public static final int HEIGHT = 18;

	public HealthBar(GameContextService service, int x, int y, int width) {
		super(new Rectangle(x, y, width, HEIGHT));

		// As in the energy bar, the scaled height must be set before the image is sized from it.
		shape.height = Utils.uiScale(HEIGHT) + 4;
		this.service = service;
		this.image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);

		redraw();
	}

	@Override
	public void redraw() {
		final LifeComponent life = service.player.lifeComponent;

		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		g.clearRect(0, 0, shape.width, shape.height);

		g.setColor(EmptyHealthColor);
		g.fillRect(0, 0, shape.width, shape.height);

		double totalLife = life.getAccurateTotalLife();
		double currentLife = life.getAccurateLife();
		double shield = life.getAccurateShield();

		// Current life above total life fills the bar no further than total life.
		double barLife = Math.min(totalLife, currentLife);

		// If the shield exceeds total life, scale the bar to the shield instead.
		double barMax = Math.max(totalLife, shield);

		// For example, width 200 with life 60 of 100 and shield 20 gives barMax 100 and 120 red
		// pixels. With a shield of 150 instead, barMax becomes 150 and the red shrinks to 80
		// pixels.
		int healthFullWidth = (int)((double)shape.width * barLife / barMax);
		if (healthFullWidth > shape.width) { healthFullWidth = shape.width; }
		g.setColor(FullHealthColor);
		g.fillRect(0, 0, healthFullWidth, shape.height);

		if (shield > 0) {
			// The shield is drawn after the life fill and anchored at the right edge, so it can
			// cover the red. With a shield of 150 in the example above, it spans the full 200
			// pixels.
			int shieldWidth = (int)((double)shape.width * shield / barMax);
			g.setColor(ShieldColor);
			g.fillRect(shape.width - shieldWidth, 0, shieldWidth, shape.height);
		}

		g.setColor(TextColor);
		g.setFont(Utils.uiScale(TextFont));
		
		int pos = (int)Math.round((double)shape.width / 2.0) - Utils.uiScale(30);
		// The label shows current life unclamped, for example "60 (20) / 100". The shield part
		// appears only when the shield is positive.
		String lifeString = "" + (int)currentLife;
		if (shield > 0) {
			lifeString += " (" + (int)shield + ")";
		}
		lifeString += " / " + (int)totalLife;

		g.drawString(lifeString, pos, Utils.uiScale(14) + 2);
		g.dispose();
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(image, shape.x, shape.y, null);
	}
}
