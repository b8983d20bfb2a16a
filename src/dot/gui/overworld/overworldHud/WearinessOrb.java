/*
 * Shows the player's weariness as a percentage inside a round orb centred near the bottom of the
 * screen. A looping green animation is cross-faded with matching red frames, and red takes over as
 * weariness rises. update advances the animation, and the red layer follows the green animation's
 * current frame index. resize places the orb from the screen size and also runs at construction.
 * Hovering opens a weariness tooltip placed above the orb.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.Main;
import dot.data.ImageBank;
import dot.gui.DefinedFonts;

import dalrovel.IUpdater;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.simpleAnimation.SimpleAnimation;
import dalrovel.graphics.simpleAnimation.SimpleAnimationFrame;
import dalrovel.graphics.simpleAnimation.SimpleAnimationHandler;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class WearinessOrb extends UxConcreteElement implements ScreenSizeDependent, IUpdater {
	private final GameContextService service;
	private final SimpleAnimationHandler handler;
	private final Font orbFont;
	private UxConcreteElement toolTip;

	private float greenAlpha = -1;
	private AlphaComposite greenComposite;

	private float redAlpha = -1;
	private AlphaComposite redComposite;

	/**
	 * Image names are numbered from 1, so the zero-based loop index is shifted by this offset.
	 */
	private static final int FRAME_OFFSET = 1;
	private static final int FRAME_COUNT = 3;

	/**
	 * The red frames are not part of the animation. They are drawn at the active green frame's
	 * index so both layers change frames together.
	 */
	private final BufferedImage[] redAnimation = new BufferedImage[FRAME_COUNT];

	public WearinessOrb(GameContextService service) {
		super(new Rectangle(0, 0, 70, 70));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		orbFont = Utils.uiScale(DefinedFonts.Text20Bold);

		this.service = service;

		handler = new SimpleAnimationHandler();

		SimpleAnimation animation = new SimpleAnimation();

		for (int z = 0; z < FRAME_COUNT; ++z) {
			// green
			int frameNumber = z + FRAME_OFFSET;
			String nameGreen = "overworldbar_orb_green_" + frameNumber;
			BufferedImage imageGreen = ImageBank.instance.getImageUIScaledAlias(nameGreen);
			// Each green frame is shown for 240 units of whatever time base the animation handler
			// uses.
			SimpleAnimationFrame frame = new SimpleAnimationFrame(imageGreen, 240);
			animation.addFrame(frame);

			// red
			String nameRed = "overworldbar_orb_red_" + frameNumber;
			BufferedImage imageRed = ImageBank.instance.getImageUIScaledAlias(nameRed);
			redAnimation[z] = imageRed;
		}

		animation.setRepeat(true);
		handler.setActiveAnimation(animation);

		refresh();
	}

	@Override
	public void update(double delta) {
		if (handler == null) {return;}

		handler.update(delta);
	}

	private void refresh() {
		resize();
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		// A new tooltip is built and placed above the orb on every mouse move while hovering.
		toolTip = new WearinessBarTooltip(x, y, service);
		service.toolTipPositionService.placeTop(toolTip, this);
		GuiManager.Instance.setTooltip(this, toolTip);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		toolTip = null;
		GuiManager.Instance.clearTooltip();
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		float percent = (float)service.playerWeariness;
		// Below 50% weariness the red amount stays at a floor of 0.05. It then rises linearly and
		// reaches 1 at about 83%. For example, 0.6 gives 0.05 + 0.1/0.35 ≈ 0.336 red and 0.664
		// green.
		float afterPercent = percent - 0.5f;
		if (afterPercent < 0) {afterPercent = 0;}
		afterPercent = 0.05f + afterPercent / 0.35f;

		if (afterPercent > 1.0) {afterPercent = 1.0f;}

		float redAmount = afterPercent;
		float greenAmount = 1.0f - redAmount;
		SimpleAnimationFrame frame = handler.getActiveFrame();
		if (frame == null) {return;}

		g.setColor(Color.black);
		g.fillOval(shape.x, shape.y, shape.width, shape.height);

		Composite oldComposite = g.getComposite();
		// The composite is rebuilt only when the alpha changes, so a steady weariness value reuses
		// the same object every frame.
		if (greenAlpha != greenAmount) {
			greenAlpha = greenAmount;
			greenComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, greenAmount);
		}

		g.setComposite(greenComposite);
		g.drawImage(frame.image, shape.x, shape.y, null);

		if (redAlpha != redAmount) {
			redAlpha = redAmount;
			redComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, redAmount);
		}
		g.setComposite(redComposite);
		int frameIndex = handler.getFrameIndex();
		// The index comes from the green animation, which has FRAME_COUNT frames, so it lines up
		// with the red array.
		BufferedImage redImage = redAnimation[frameIndex];
		g.drawImage(redImage, shape.x, shape.y, null);

		g.setComposite(oldComposite);

		if (isMouseInside) {
			g.setColor(new Color(0x26ffffff, true));
			g.fillOval(shape.x, shape.y, shape.width, shape.height);
		}

		// draw the text
		String text = StringUtils.displayAsPercent(percent);
		int xText = shape.x;
		// The text baseline is placed at the orb's vertical midpoint, and the text is centred
		// across the orb's width.
		int yText = shape.y + Utils.half(shape.height);

		g.setColor(new Color(0xbf000000, true));
		g.setFont(orbFont);
		// A translucent black copy offset by one pixel acts as a drop shadow under the main text.
		GraphicsUtility.drawCenteredString(g, text, xText + 1, yText + 1, shape.width);

		if (isMouseInside)
			g.setColor(new Color(0xffffffff, true));
		else
			g.setColor(new Color(0xb3ffffff, true));
		g.setFont(orbFont);
		GraphicsUtility.drawCenteredString(g, text, xText, yText, shape.width);
	}

	@Override
	public void resize() {
		Main screenInfo = service.gameStateManager;
		// Centres the orb horizontally on the screen.
		shape.x = (int)((screenInfo.getScreenWidth() - shape.width) / 2.0);
		// Places the orb's bottom edge 40 scaled units above the bottom of the screen.
		shape.y = screenInfo.getScreenHeight() - shape.height - Utils.uiScale(40);
	}
}
