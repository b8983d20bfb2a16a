/*
 * An animated orb with a hover highlight and a fixed tooltip about unspent skill points. The
 * constructor uses ownCap to pick one of two image sequences and loads it into a
 * SimpleAnimationHandler. update advances that handler by the elapsed delta, and _draw paints
 * whatever frame is active, so update must be called regularly for the orb to animate. Hovering
 * shows the tooltip after a delay, and leaving clears it.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.SimpleToolTip;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.graphics.simpleAnimation.SimpleAnimation;
import dalrovel.graphics.simpleAnimation.SimpleAnimationFrame;
import dalrovel.graphics.simpleAnimation.SimpleAnimationHandler;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class WisdomOrb extends UxConcreteElement implements IUpdater {
	private final SimpleAnimationHandler handler;
	private GameContextService service;
	private UxConcreteElement toolTip;
	public WisdomOrb(GameContextService service, int x, int y, boolean ownCap) {
		// The base size of 24 by 32 is scaled in both dimensions on the next two lines.
		super(new Rectangle(x, y, 24, 32));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.service = service;
		 handler = new SimpleAnimationHandler();
		 SimpleAnimation anim = new SimpleAnimation();
		 
		// With ownCap the sequence uses orb images 2 through 8, otherwise experience-orb images 8
		// through 14. Either way that gives seven frames of length 90, followed by one frame of
		// length 1400 showing image 1 of the same set.
		if (ownCap) {
			for (int i = 2; i <= 8; i++) {
				String key = "ui_abilitybar_orb_" + i;
				BufferedImage dragon = ImageBank.instance.getImageUIScaled(key);
				SimpleAnimationFrame frame = new SimpleAnimationFrame(dragon, 90);
				anim.addFrame(frame);
			}
			String key = "ui_abilitybar_orb_1";
			BufferedImage dragon = ImageBank.instance.getImageUIScaled(key);
			SimpleAnimationFrame frame = new SimpleAnimationFrame(dragon, 1400);
			anim.addFrame(frame);
		} else {
			for (int i = 8; i <= 14; i++) {
				String key = "dot_ui_experienceorb_" + i;
				BufferedImage dragon = ImageBank.instance.getImageUIScaled(key);
				SimpleAnimationFrame frame = new SimpleAnimationFrame(dragon, 90);
				anim.addFrame(frame);
			}
			String key = "dot_ui_experienceorb_1";
			BufferedImage dragon = ImageBank.instance.getImageUIScaled(key);
			SimpleAnimationFrame frame = new SimpleAnimationFrame(dragon, 1400);
			anim.addFrame(frame);
		}
		
		handler.setActiveAnimation(anim);
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		// Once this orb's tooltip is the active one, moving inside it does not rebuild the
		// tooltip.
		if (toolTip != null && toolTip == GuiManager.Instance.activeTooltip)
			return false;
		LocalizableText localizableText = LocalizableText
				.T("You have unspent skill points. Use a bed to sleep to level up.");
		toolTip = new SimpleToolTip(LocalizableText.T("Unspent skill points"), localizableText, x,
				y);
		// The tooltip is positioned above the orb before it is queued under the key "WisdomOrb"
		// with a delay of 300.
		service.toolTipPositionService.placeTop(toolTip, this);
		service.guiCreationService.showTooltipAfterDelay("WisdomOrb", toolTip, this, 300);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		if (toolTip != null) {
			GuiManager.Instance.clearTooltip();
			toolTip = null;
		}
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		if(handler == null) return;
		SimpleAnimationFrame frame = handler.getActiveFrame();
		if (frame == null) return;
		g.drawImage(frame.image, shape.x, shape.y, null);
		
		if (isMouseInside) {
			// A translucent colour, since the second argument makes the int's top byte the alpha.
			g.setColor(new Color(0x7AFFF85B, true));
			// The highlight is a circle 15 scaled pixels across, inset 4 scaled pixels from the
			// left and 8 from the top of the orb.
			g.fillOval(shape.x + Utils.uiScale(4), shape.y + Utils.uiScale(8), Utils.uiScale(15), Utils.uiScale(15));
			
		}
	}

	@Override
	public void update(double delta) {
		if(handler == null) return;
		// The delta is passed on unchanged; the handler decides from it when to move to the next
		// frame.
		handler.update(delta);
	}

}
