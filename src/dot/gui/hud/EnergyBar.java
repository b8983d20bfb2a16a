/*
 * Renders the player's energy as a horizontal fill bar with a "current / total" label into an
 * off-screen image. _draw only copies that image to the element's position. redraw rebuilds the
 * image from the player's EnergyComponent, so the bar keeps showing old values until redraw runs
 * again.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.engine.component.EnergyComponent;
import dot.gui.DefinedColors;
import dot.render.RedrawQueue;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class EnergyBar extends UxConcreteElement implements Redrawable {

	private final BufferedImage image;

	private GameContextService service;

	private Color EmptyStaminaColor = new Color(0x606060);
	private Color FullStaminaColor = new Color(0x2B6550);
	private Color BorderColor = new Color(0);
	private Color TextColor = DefinedColors.NormalText;
	private Font TextFont = new Font("Arial", Font.BOLD, 13);

	public static final int HEIGHT = 18;

	public EnergyBar(GameContextService service, int x, int y, int width) {
		super(new Rectangle(x, y, width, HEIGHT));

		// The scaled height replaces the unscaled HEIGHT passed to the superclass. It must be set
		// before the image is created so the image matches the final shape.
		shape.height = Utils.uiScale(HEIGHT) + 4;
		this.service = service;
		this.image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);

		// Painted once here so the first _draw already has content.
		redraw();
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		GuiManager.Instance.clearTooltip();

		RedrawQueue.add("EnergyBar", this);
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(image, shape.x, shape.y, null);
	}

	@Override
	public void redraw() {
		final EnergyComponent staminaComponent = service.player.energyComponent;

		final Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		Color emptyColor = EmptyStaminaColor;
		Color fillColor = FullStaminaColor;
		if (isMouseInside) {
		}

		g.setColor(emptyColor);
		g.fillRect(0, 0, shape.width, shape.height);

		final double currentEnergy = staminaComponent.getAccurateEnergy();
		final double totalEnergy = staminaComponent.getAccurateTotalEnergy();

		// Sets the filled width as a share of the bar. For example, width 200 with energy 30 of
		// 120 gives 50 pixels. Energy above the total is clamped to the full width on the next
		// line. A total of zero gives NaN, which casts to 0, or infinity, which is clamped.
		int energyFullWidth = (int)((double)shape.width * currentEnergy / totalEnergy);
		if (energyFullWidth > shape.width) { energyFullWidth = shape.width; }
		g.setColor(fillColor);
		g.fillRect(0, 0, energyFullWidth, shape.height);

		g.setColor(TextColor);
		g.setFont(Utils.uiScale(TextFont));
		
		// Text starts a fixed 30 scaled pixels left of centre, not at a measured string width.
		// Values are truncated toward zero for display.
		int pos = (int)Math.round((double)shape.width / 2.0) - Utils.uiScale(30);
		g.drawString((int)currentEnergy + " / " + (int)totalEnergy, pos, Utils.uiScale(14) + 2);
		g.dispose();
	}
}
