/*
 * Draws the bar's middle piece inside a 216 by 120 box (UI-scaled) that stays centered
 * horizontally and flush with the screen bottom. refresh() first positions the box through
 * resize() and then renders the image. createImage copies the center piece into a screen-wide
 * buffer at its top-left corner, and _draw paints that buffer at the box's corner.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.data.ImageBank;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class OverworldHudBottomMiddle extends UxConcreteElement implements ScreenSizeDependent {

	private final GameContextService service;
	private BufferedImage image;

	public OverworldHudBottomMiddle(GameContextService service) {
		// The size is given unscaled and scaled in place below; position comes from resize().
		super(new Rectangle(0, 0, 216, 120));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.service = service;
		refresh();
	}

	private void refresh() {
		resize();
		createImage();
	}

	public void createImage() {
		var screenWidth = service.gameStateManager.getScreenWidth();
		var screenHeight = service.gameStateManager.getScreenHeight();

		var centerPart = ImageBank.instance.getImageUIScaledAlias("overworldbar_center");
		var centerPartHeight = centerPart.getHeight();
		var centerPartWidth = centerPart.getWidth();

		var image = GraphicsUtility.getCompatibleImage(//
				screenWidth, //
				centerPartHeight, //
				6);
		var g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		var xCenterPart = Utils.half((double) screenWidth - centerPartWidth);

		// Center
		{
			g.drawImage(centerPart, 0, 0, null);
		}

		this.image = image;
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}

	}

	@Override
	public void resize() {
		var screenInfo = service.gameStateManager;
		// Centers the box. For example, a 1920-wide screen and a scaled width of 216 give x = 852,
		// and y puts the box's bottom on the screen's bottom.
		shape.x = (int) ((screenInfo.getScreenWidth() - shape.width) / 2.0);
		shape.y = screenInfo.getScreenHeight() - shape.height;
	}

}
