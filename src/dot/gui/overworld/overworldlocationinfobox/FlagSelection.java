/*
 * Builds a vertical column of flag buttons, one per loaded flag icon, each firing a
 * FlagSelectedEvent on the event bus when clicked. The constructor sets the width and calls
 * refresh, which lays out the buttons, sizes the panel to them and centers it vertically on the y
 * it was given. _draw paints a framed background and a pick arrow just left of the column.
 */
package dot.gui.overworld.overworldlocationinfobox;

import static dot.Logger.information;
import static dot.gui.DefinedColors.PanelSectionColor;
import static dot.gui.DefinedColors.SelectionComponentHighlight;
import static dalrovel.Utils.half;
import static dalrovel.Utils.uiScale;
import static dalrovel.graphics.GraphicsUtility.scaleImageNearestNeighbor;
import static dalrovel.graphics.GraphicsUtility.tint;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.ComplexButton;
import dot.gui.overworld.overworldlocationinfobox.events.FlagSelectedEvent;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FlagSelection extends UxConcreteElement {
	
	private final GameContextService service;
	/**
	 * Kept apart from shape.y because refresh moves the panel, so each re-centering starts from
	 * the constructor's y rather than drifting.
	 */
	private final int originalY;
	private int yArrowAdd;
	private BufferedImage arrow;
	
	public FlagSelection(GameContextService service, int x, int y) {
		super(new Rectangle(x, y, 42, 100));
		this.service = service;
		shape.width = uiScale(38);
		originalY = shape.y;
		
		refresh();
	}

	private void refresh() {
		childItems.clear();
		
		final int iconMargin = uiScale(5);
		final int iconBetweenMargin = uiScale(2);
		final int iconPadding = uiScale(2);
		
		// Buttons start one margin in from the top-left corner and are stacked downward.
		int xAt = shape.x + iconMargin;
		int yAt = shape.y + iconMargin;
		
		final int scaledFlagSize = uiScale(24);
		
		// Loop index 0..6 gives flag ids 1..7; a missing image skips that id, so the column can be
		// shorter.
		for (int x = 0; x < 7; x++) {
			byte flagId = (byte) (x + 1);
			
			BufferedImage flagImage = ImageBank.instance.getImageUIScaledSafe("flag_icon_" + flagId);
			if (flagImage == null) {
				information("Failed to find flag image " + flagId);
				continue;
			}
			
			flagImage = tint(flagImage, Color.red);
			flagImage = scaleImageNearestNeighbor(flagImage, scaledFlagSize, scaledFlagSize);
			
			// Flag 1 is reported with id -1 in its event instead of 1.
			if (flagId == 1)
				flagId = -1;
			
			final byte finalFlagId = flagId;
			
			ComplexButton flagButton = new ComplexButton(service, xAt, yAt, flagImage, () -> EventBus.fire(new FlagSelectedEvent(finalFlagId)));
			flagButton.shape.width = flagImage.getWidth() + iconPadding * 2;
			flagButton.shape.height = flagImage.getHeight() + iconPadding * 2;
			flagButton.iconOffsetX = iconPadding;
			flagButton.iconOffsetY = iconPadding;
			flagButton.backgroundColor = PanelSectionColor;
			flagButton.borderSize = 0;
			
			childItems.add(flagButton);
			
			yAt += flagButton.shape.height + iconBetweenMargin;
		}
		
		// Height covers the top margin plus each button and its following gap; at uiScale 1 that
		// is 5 + 7 × (28 + 2) = 215.
		int height = (yAt - shape.y);
		shape.height = height;

		move(shape.x, originalY - half(height));
		
		refreshArrowImage();
	}
	
	private void refreshArrowImage() {
		// The arrow is loaded only once, so yArrowAdd keeps the offset from the first height it
		// saw.
		if (arrow != null)
			return;
		
		arrow = ImageBank.instance.getImageSafe("ui_pick_arrow");
		
		if (arrow == null)
			return;
		
		int arrowHeight = arrow.getHeight();
		yArrowAdd =  half(shape.height - arrowHeight);
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.setColor(SelectionComponentHighlight);
		// Fills the whole shape, then an inset fill leaves a 2-pixel highlight border.
		g.fillRect(
				shape.x,
				shape.y,
				shape.width,
				shape.height);
		
		g.setColor(PanelSectionColor);
		g.fillRect(
				shape.x + 2,
				shape.y + 2,
				shape.width - 4,
				shape.height - 4);
		
		// The arrow is drawn outside the shape, its right edge touching the panel's left edge.
		if (arrow != null)
		g.drawImage(arrow, shape.x - arrow.getWidth(), shape.y + yArrowAdd, null);
	}
	
}
