/*
 * Draws a health bar just above a damaged entity: a grey frame, a green filled part and a red
 * remainder, sized from the camera's tile size.
 */
package dot.render;

import dot.GameContextService;
import dot.engine.component.Entity;

import java.awt.Color;
import java.awt.Graphics2D;

public class OverworldLifeBarRenderer implements IRenderer {

	//TODO refactor/streamline to only calculate what's needed
	@Override
	public void render(Graphics2D g2, Entity entity, GameContextService contextService) {
		if (entity.lifeComponent == null) {
			return;
		}
		// Entities at full life, or above it, get no bar.
		if (entity.lifeComponent.getLife() >= entity.lifeComponent.getTotalLife()) {
			return;
		}

		//TODO this needs to move to a custom renderer...
		int width = contextService.cameraManager.tileSize;
		int textX = contextService.cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x);
		// The anchor is half a tile above the entity's position.
		int textY = contextService.cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y - .5d);

		int health_bar_height = 6;
		width = width - 3;
		double life_percent = entity.lifeComponent.getLifePercent();
		// Example: tileSize 32 gives a bar width of 29 and an inner width of 27. At 50% life the
		// green part is round(13.5)=14 pixels and the red part is 27-14=13 pixels.
		int life_width = (int) Math.round((width - 2) * life_percent);

		int tileSize = contextService.cameraManager.tileSize;

		// Centres the narrower bar within the tile, for example round((32-29)/2.0)=2 pixels.
		int x_offset = (int) Math.round(((tileSize - width) / 2.0d));
		// Subtracting -2 moves the bar 2 pixels below the anchor.
		int y_offset = -2;

		g2.setColor(new Color(0x777777));
		g2.fillRect(textX + x_offset, textY - y_offset, width, health_bar_height);
		g2.setColor(Color.green);
		g2.fillRect(textX + x_offset + 1, textY - y_offset + 1, life_width, health_bar_height - 2);
		g2.setColor(Color.red);
		g2.fillRect(textX + x_offset + 1 + life_width, textY - y_offset + 1, width - life_width - 2, health_bar_height - 2);
	}
}
