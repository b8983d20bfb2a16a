/*
 * Draws one wound or resource effect as a small scaled square on the hotbar, using the image from
 * WoundIconUtil or a solid color when none exists. While the pointer hovers over it, it shows a
 * tooltip placed above itself.
 */
package dot.gui.statuseffects;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;

import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class WoundIcon extends UxConcreteElement {
	private final GameContextService service;
	public ActiveStatusEffect activeStatusEffect;
	public StatusEffectTooltip toolTip;
	private BufferedImage image;

	public WoundIcon(int x, int y, GameContextService service, ActiveStatusEffect effect) {
		// The base size of 29 by 28 is scaled right after construction, matching the 29-unit step
		// StatusEffectsDisplay uses to place these icons.
		super(new Rectangle(x, y, 29, 28));
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);

		this.service = service;
		this.activeStatusEffect = effect;
		this.image = WoundIconUtil.getIconImage(effect);
		this.toolTip = null;
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		if (activeStatusEffect == null) {
			return false;
		}
		// No tooltip is shown while this element is the one being dragged.
		if (GuiManager.Instance.dragElement == this) {
			//we are dragging something this mouse over us, don't show the tooltip
			return false;
		}
		//set tooltip
		BufferedImage iconOverride = image;
		// A new tooltip is built on each mouse move and kept in toolTip so
		// StatusEffectsDisplay.refresh can clear it when rebuilding.
		this.toolTip = new StatusEffectTooltip(x, y, service, activeStatusEffect, iconOverride);
		service.toolTipPositionService.placeTop(this.toolTip,this);
		GuiManager.Instance.setTooltip(this, this.toolTip);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		this.toolTip = null;
		GuiManager.Instance.clearTooltip();
		return true;
	}

	@Override
	protected boolean _mouseEntered(int x, int y) {
		return false;
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (activeStatusEffect == null) {
			return;
		}
		//draw status effect items
		if (image == null) {
			g.setColor(activeStatusEffect.color);
			g.fillRect(shape.x, shape.y, shape.width, shape.height);
		}
		else {
			g.drawImage(image,shape.x,shape.y,null);
		}
	}
}
