/*
 * Square icon for one active status effect, drawn once at construction into a cached image: the
 * effect's color as background, its own icon or its associated item's icon centered, and a black
 * border. Each frame, _draw blits that image and, for turn-based effects, adds the remaining turn
 * count. Hovering builds a StatusEffectTooltip below the icon. A left or right first press opens a
 * context menu whose single option fires an event to hide the effect.
 */
package dot.gui.statuseffects;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.gui.DefinedFonts;
import dot.gui.contextmenu.ContextMenuOption;
import dot.gui.statuseffects.events.PlayerInputHideStatusEffectEvent;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class StatusEffectIcon extends UxConcreteElement {

	public ActiveStatusEffect activeStatusEffect;
	private BufferedImage image;
	public StatusEffectTooltip toolTip;

	public static final int SIZE = 44;
	public static final int BORDER = 2;

	protected Color color;
	private final ScreenInfo screenInfo;
	private final GameContextService service;
	/**
	 * Set only when the effect is a TurnActiveStatusEffect, otherwise null; it gates the
	 * turn-count overlay.
	 */
	private final TurnActiveStatusEffect turnEffect;

	public StatusEffectIcon(int x, int y, ActiveStatusEffect activeStatusEffect, GameContextService service,
			ScreenInfo screenInfo) {
		super(new Rectangle(x, y, SIZE, SIZE));

		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.service = service;
		this.color = new Color((float) Math.random(), (float) Math.random(), (float) Math.random(), 1.0f);
		this.screenInfo = screenInfo;
		this.activeStatusEffect = activeStatusEffect;
		this.toolTip = null;

		if (activeStatusEffect instanceof TurnActiveStatusEffect)
			turnEffect = (TurnActiveStatusEffect) activeStatusEffect;
		else
			turnEffect = null;

		redraw();
	}

	@Override
	protected boolean _mouseRightFirstPressed(int x, int y) {
		showStatusEffectContextMenu();
		return true;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		showStatusEffectContextMenu();
		return true;
	}

	private void showStatusEffectContextMenu() {
		var guiCreationService = service.guiCreationService;
		var options = new ArrayList<ContextMenuOption>();

		// Runs only when "Hide Icon" is chosen: it closes the menu first, then requests hiding
		// through the event bus.
		ICommand command = () -> {
			guiCreationService.hideContextMenu();
			setHidden();
		};

		options.add(new ContextMenuOption(LocalizableText.T("Hide Icon"), command));
		guiCreationService.showContextMenu(options);
	}

	private void setHidden() {
		EventBus.fire(new PlayerInputHideStatusEffectEvent(this.activeStatusEffect));
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		if (activeStatusEffect == null) return false;

		// No tooltip is shown while this icon is being dragged.
		if (GuiManager.Instance.dragElement == this) return false;

		// Every mouse move over the icon builds a new tooltip and replaces the previous one, with
		// no icon override.
		toolTip = new StatusEffectTooltip(x, y, service, activeStatusEffect, null);
		service.toolTipPositionService.placeBottom(toolTip, this);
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
	protected boolean _mouseEntered(int x, int y) {
		// Returning false leaves entering unhandled; the tooltip appears on the first move
		// instead.
		return false;
	}

	private void redraw() {
		// With no effect nothing is cached, and _draw then draws nothing.
		if (activeStatusEffect == null) return;

		image = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 5);
		var g = image.createGraphics();

		// Thickness comes from the scaled BORDER. The loop below draws that many nested black
		// rectangles, each one pixel further in; a thickness of 1 gives a single outline at (0,0)
		// of width-1 by height-1.
		int borderThickness = Utils.uiScaleHalfDown(BORDER);
		g.setColor(activeStatusEffect.color);
		g.fillRect(borderThickness, borderThickness, this.shape.width - borderThickness,
				this.shape.height - borderThickness);

		drawIcon(g);
		g.setColor(Color.black);

		for (int i = 0; i < borderThickness; i++) {
			g.drawRect(i, i, this.shape.width - 1 - (i * 2), this.shape.height - 1 - (i * 2));
		}
		g.dispose();
	}

	private void drawIcon(Graphics2D g) {
		BufferedImage image = null;

		String iconKey = activeStatusEffect.icon;
		if (iconKey != null) {
			// Removing "_large" from the key makes the lookup use the normal-size variant.
			iconKey = iconKey.replace("_large", "");
			image = ImageBank.instance.getImageUIScaledAliasSafe(iconKey);
		}

		// Without an icon key, fall back to the associated item's icon
		if (iconKey == null) {
			String associatedItemKey = activeStatusEffect.associatedItemKey;
			if (associatedItemKey == null) return;

			ItemData item = ItemBank.instance.getSafe(associatedItemKey);
			if (item != null)
				image = service.itemInteractionService.getIconLarge(item,  1);
		}

		// Reached when the image lookup or the item icon came back null; a red "missing" label is
		// drawn in place of the icon.
		if (image == null) {
			g.setColor(Color.red);
			g.setFont(DefinedFonts.Text14);
			g.drawString(GameContextService.L("missing"), 1, 14);
			return;
		}

		// Centers the icon: a 40-pixel image in a 44-pixel box leaves 4, so it is drawn at offset
		// 2. An image larger than the box gets a negative offset.
		int remainingWidth = this.shape.width - image.getWidth();
		int remaininHeight = this.shape.height - image.getHeight();
		var pushX = (int) (remainingWidth / 2.0);
		var pushY = (int) (remaininHeight / 2.0);

		g.drawImage(image, pushX, pushY, null);
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image == null) return;
		g.drawImage(image, this.shape.x, this.shape.y, null);

		// The count is drawn only for effects that have turns, don't hide them and have fewer than
		// 100. It is anchored a scaled 4 pixels in from the right edge, at a scaled 39 from the
		// top.
		if (turnEffect != null && turnEffect.hasTurns && !turnEffect.hideTurns && turnEffect.turns < 100) {
			g.setFont( Utils.uiScale(DefinedFonts.Text18));
			GraphicsUtility.drawLeftStringShadow(g, turnEffect.turns + "", Color.WHITE,
					this.shape.x + this.shape.width - Utils.uiScale(4), this.shape.y + Utils.uiScale(39));
		}
	}
}
