/*
 * Draws a red straight line from an entity's tile position to a fixed end point. The camera
 * converts both ends to screen pixels on each call, so the line follows camera movement.
 */
package dot.render;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.tilemap.TileMap;

import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Graphics2D;

public class LineRenderer implements IRenderer {

	private final Vector2D endPoint;

	public LineRenderer(Vector2D endPoint) {
		this.endPoint = endPoint;
	}
	/**
	 * One colour shared by every instance.
	 */
	private static final Color colour = Color.red;

	//TODO delete soon
	@Override
	public void render(Graphics2D g2, Entity entity, GameContextService contextService) {
		TileMap map = contextService.activeMap;
		int x1 = contextService.cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x);
		int y1 = contextService.cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y);
		// The end point is in tile coordinates and goes through the same conversion as the
		// entity's position.
		int x2 = contextService.cameraManager.convertTileToPixelX(endPoint.x);
		int y2 = contextService.cameraManager.convertTileToPixelY(endPoint.y);

		g2.setColor(colour);
		g2.drawLine(x1,y1,x2,y2);
	}
}
