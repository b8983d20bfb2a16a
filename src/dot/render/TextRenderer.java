/*
 * Draws a string at an entity's position plus a tile offset, with a black shadow one pixel down
 * and to the right. Centred text is shifted left by a width measured on the first render. A custom
 * renderer alpha below 1 fades both the shadow and the text.
 */
package dot.render;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class TextRenderer implements IRenderer {

	private final String text;
	private final Color color;
	private final Font font;
	private final Vector2D offsetPosition;

	// 0 means the centering offset still has to be measured
	private int offset;

	// TODO maybe add in the constructor the box that the text can fix into so that it can fit a messager?

	public TextRenderer(String text, Color color, Font font) {
		// This constructor always centres the text and uses a zero position offset.
		this.text = text;
		this.color = color;
		this.font = font;
		offset = 0;
		offsetPosition = new Vector2D();
	}

	public TextRenderer(String text, Color color, Font font, Vector2D offsetPosition, boolean centered) {
		this.text = text;
		this.color = color;
		this.font = font;
		if (centered) {
			offset = 0;
		} else {
			// A non-zero offset is never measured. With -1 the text lands one pixel right of the
			// anchor, since x - (-1) = x + 1.
			offset = -1;
		}
		this.offsetPosition = offsetPosition;
	}

	@Override
	public void render(Graphics2D g2, Entity entity, GameContextService contextService) {
		TileMap map = contextService.activeMap;
		int x = contextService.cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x + offsetPosition.x);
		int y = contextService.cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y + offsetPosition.y);
		// Measuring needs the live Graphics2D, so it waits for the first render. The font is set
		// before measuring so the measurement uses it. A measured result of 0 is measured again on
		// every frame.
		if (offset == 0) {
			g2.setFont(font);
			offset = Utils.getStringCenterOffset(g2, text);
		}

		// Sets the font again because on later calls the measuring branch is skipped.
		g2.setFont(font);

		Color shadowColor = Color.black;
		Color textColor = this.color;

		if (entity.customRendererComponent != null) {
			float alpha = entity.customRendererComponent.alpha;
			if (alpha < 1.0f) {
				// Example: alpha 0.5 gives (int)127.5 = 127 for both colours.
				shadowColor = new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), (int) (alpha * 255d));
				textColor = new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), (int) (alpha * 255d));
			}
		}

		g2.setColor(shadowColor);
		// The shadow is drawn first so the text paints over it.
		g2.drawString(text, x + 1 - offset, y + 1);
		g2.setColor(textColor);
		g2.drawString(text, x - offset, y);
	}
}
