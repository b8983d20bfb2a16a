/*
 * Fills a rectangle in a fixed colour at the entity's screen position. Its size is the entity's
 * spatial size in tiles multiplied by the current tile size in pixels.
 */
package dot.render;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.tilemap.TileMap;

import java.awt.Color;
import java.awt.Graphics2D;

public class ShapeRenderer implements IRenderer {

	private final Color color;

	public ShapeRenderer(Color color) {
		this.color = color;
	}

	//TODO delete soon
	@Override
	public void render(Graphics2D g2, Entity entity, GameContextService contextService) {
		TileMap map = contextService.activeMap;
		int x = contextService.cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x);
		int y = contextService.cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y);
		int tileSize = contextService.cameraManager.tileSize;
		MapSpatialComponent mapSpatial = entity.mapSpatialComponent;
		// Example: tileSize 32 and size 1.5 by 1 give 48 by 32 pixels. The int cast truncates any
		// fraction.
		int width = (int) (tileSize * mapSpatial.size.x);
		int height = (int) (tileSize * mapSpatial.size.y);

		g2.setColor(color);
		g2.fillRect(x, y, width, height);
	}
}
