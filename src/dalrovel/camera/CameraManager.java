/*
 * Converts between screen pixels and fractional tile coordinates for a camera that pins a chosen
 * tile to the screen center, and steps the tile size through the zoomSettings table. The nested
 * ScreenOffset holds the conversion state. CameraManager rebuilds that state from the stored
 * center and the ScreenInfo size whenever the center or zoom changes. It reports changes as
 * camera-moved or camera-zoomed events through EventBus.
 */
package dalrovel.camera;

import dot.camera.ZoomSettings;
import dot.events.CameraMovedEvent;
import dot.events.CameraZoomedEvent;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.ScreenInfo;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

public class CameraManager
{
	public int cameraPanSpeed;
	
	private final ScreenInfo gameManager;
	/**
	 * Last requested center tile; recalculateScreenOffset rebuilds the offset from it.
	 */
	public double lastCenterX;
	public double lastCenterY;
	public int quarterTileSize;
	public int halfTileSize;
	/**
	 * Pixels per tile at zoomLevel; every conversion scales by it.
	 */
	public int tileSize;
	public int eightTileSize;
	public ZoomSettings zoomSettings;
	public int tileCustom;
	
	
	/**
	 * tileOffset holds the negated tile coordinate that sits at the pixel position pixelOffset.
	 */
	public static class ScreenOffset
	{
		public Vector2D tileOffset;
		public Vector2D pixelOffset;
		
		public ScreenOffset ()
		{
			tileOffset  = new Vector2D();
			pixelOffset = new Vector2D();
		}
		
		/**
		 * Tile values are stored negated, so conversions add tileOffset when going to pixels and
		 * subtract it when going to tiles.
		 */
		public void initialize(double tileX, double tileY, double pixelX, double pixelY)
		{
			tileOffset.x  = -tileX;
			tileOffset.y  = -tileY;
			pixelOffset.x = pixelX;
			pixelOffset.y = pixelY;
		}
		
		public double pixelToTileX(double pixelX, int tileSize)
		{
			// Example: with tile 150.5 pinned at pixel 400 and tileSize 32, pixel 0 gives (0 -
			// 400) / 32 + 150.5 = 138.0.
			return (-pixelOffset.x + pixelX) / tileSize - tileOffset.x;
		}
		
		public double pixelToTileX(int pixelX, int tileSize)
		{
			// floorDiv and floorMod keep the remainder in [0, tileSize) even for negative input
			// (-5 with size 32 gives -1 and 27); only the remainder goes through the double path,
			// and the result equals that path's result.
			final int wholePart = Math.floorDiv(pixelX, tileSize);
			final int fractionalPart = Math.floorMod(pixelX, tileSize);
			return pixelToTileX((double) fractionalPart, tileSize) + wholePart;
		}
		
		public double pixelToTileY(double pixelY, int tileSize)
		{
			return (-pixelOffset.y + pixelY) / tileSize - tileOffset.y;
		}
		
		public double pixelToTileY(int pixelY, int tileSize)
		{
			final int wholePart = Math.floorDiv(pixelY, tileSize);
			final int fractionalPart = Math.floorMod(pixelY, tileSize);
			return pixelToTileY((double) fractionalPart, tileSize) + wholePart;
		}
		
		public Vector2D pixelToTile(double pixelX, double pixelY, int tileSize)
		{
			final double tileX = pixelToTileX(pixelX, tileSize);
			final double tileY = pixelToTileY(pixelY, tileSize);
			return new Vector2D(tileX, tileY);
		}
		
		public Vector2D pixelToTile(int pixelX, int pixelY, int tileSize)
		{
			final double tileX = pixelToTileX(pixelX, tileSize);
			final double tileY = pixelToTileY(pixelY, tileSize);
			return new Vector2D(tileX, tileY);
		}
		
		public int tileToPixelX(double tileX, int tileSize)
		{
			// Inverse of pixelToTileX, floored: with the pin above, tile 138.0 gives floor(400 -
			// 12.5 * 32) = 0.
			final double tilePixelX = (tileOffset.x + tileX) * tileSize;
			final int pixelX = (int) Math.floor(pixelOffset.x + tilePixelX);
			return pixelX;
		}
		
		public int tileToPixelX(int tileX, int tileSize)
		{
			// Floors the position of tile 0 once and then adds whole-tile steps, so integer tiles
			// lie exactly tileSize pixels apart.
			return tileToPixelX(0.0, tileSize) + tileX * tileSize;
		}
		
		public int tileToPixelY(double tileY, int tileSize)
		{
			final double tilePixelY = (tileOffset.y + tileY) * tileSize;
			final int pixelY = (int) Math.floor(pixelOffset.y + tilePixelY);
			return pixelY;
		}
		
		public int tileToPixelY(int tileY, int tileSize)
		{
			return tileToPixelY(0.0, tileSize) + tileY * tileSize;
		}
		
		public Vector2D tileToPixel(double tileX, double tileY, int tileSize)
		{
			final int pixelX = tileToPixelX(tileX, tileSize);
			final int pixelY = tileToPixelY(tileY, tileSize);
			final Vector2D result = new Vector2D(pixelX, pixelY);
			return result;
		}
		
		public Vector2D tileToPixel(int tileX, int tileY, int tileSize)
		{
			final int pixelX = tileToPixelX(tileX, tileSize);
			final int pixelY = tileToPixelY(tileY, tileSize);
			final Vector2D result = new Vector2D(pixelX, pixelY);
			return result;
		}
		
		public Vector2D asTileOffset(int tileSize) { return pixelToTile(0, 0, tileSize); }
		public Vector2D asPixelOffset(int tileSize) { return tileToPixel(0, 0, tileSize); }
	}
	
	public ScreenOffset screenOffset;
	
	public int zoomLevel;
	
	public CameraManager(ScreenInfo gameManager, ZoomSettings zoomSettings)
	{
		cameraPanSpeed = 175;
		lastCenterX    = 0.0;
		lastCenterY    = 0.0;
		screenOffset   = new ScreenOffset();
		this.gameManager = gameManager;
		this.zoomSettings = zoomSettings;
		// zoomLevels must be non-empty, or setTileSizes indexes -1 and throws.
		zoomLevel = this.zoomSettings.zoomLevels.length - 1;
		setTileSizes();
		// Without a ScreenInfo, the offset keeps its zero defaults.
		if (this.gameManager != null) centerCamera(150, 150);
	}
	
	public void centerCamera(double tileX, double tileY)
	{
		// Exact comparison: asking for the same center twice leaves the offset untouched.
		if (lastCenterX == tileX && lastCenterY == tileY) return;
		lastCenterX = tileX;
		lastCenterY = tileY;
		recalculateScreenOffset();
	}
	
	public double convertPixelToTileX(int pixelX) {
		return screenOffset.pixelToTileX(pixelX, tileSize);
	}
	
	public double convertPixelToTileY(int pixelY) {
		return screenOffset.pixelToTileY(pixelY, tileSize);
	}
	
	public Vector2D getScreenOffset() {
		return screenOffset.asTileOffset(tileSize);
	}
	
	/**
	 * zoomIn and zoomOut compare this value before and after recentering to detect movement.
	 */
	public Vector2D getMapOffset() {
		return screenOffset.asPixelOffset(tileSize);
	}
	
	public double convertPixelSizeToTileSize(double pixelSize)
	{
		return pixelSize / (double) tileSize;
	}
	
	public int convertTileSizeToPixelSize(double tileSize)
	{
		return (int) (tileSize * this.tileSize);
	}
	
	public int convertTileToPixelX(double tileX)
	{
		return screenOffset.tileToPixelX(tileX, tileSize);
	}
	
	public int convertTileToPixelX(int tileX)
	{
		return screenOffset.tileToPixelX(tileX, tileSize);
	}
	
	public int convertTileToPixelY(double tileY)
	{
		return screenOffset.tileToPixelY(tileY, tileSize);
	}
	
	public int convertTileToPixelY(int tileY)
	{
		return screenOffset.tileToPixelY(tileY, tileSize);
	}
	
	public double getScaleRatio()
	{
		return (double) tileSize;
	}
	
	/**
	 * Widens the span by 2 tiles before and 3 after. Example: on an 800x600 screen with tileSize
	 * 32 and center 150, x spans 138.0 to 163.0, giving startX 136 and width 30; y spans 141.125
	 * to 159.875, giving startY 139 and height 23.
	 */
	public MapArea getVisibleTiles()
	{
		final int screenWidth = gameManager.getScreenWidth();
		final int screenHeight = gameManager.getScreenHeight();
		final Vector2D start = screenOffset.pixelToTile(0, 0, tileSize);
		final Vector2D end = screenOffset.pixelToTile(screenWidth, screenHeight, tileSize);
		final int startX = (int) Math.floor(start.x) - 2;
		final int startY = (int) Math.floor(start.y) - 2;
		final int endX = (int) Math.floor(end.x) + 3;
		final int endY = (int) Math.floor(end.y) + 3;
		final MapArea mapArea = new MapArea(startX, startY, endX - startX, endY - startY);
		return mapArea;
	}
	
	public void moveCamera(Vector2D move)
	{
		// recenterCamera rebuilds the offset from the updated center, so the result equals
		// centering on it directly.
		screenOffset.tileOffset.x -= move.x;
		screenOffset.tileOffset.y -= move.y;
		lastCenterX += move.x;
		lastCenterY += move.y;
		recenterCamera();
	}
	
	public void moveCameraDown(double delta)
	{
		// Touches only tileOffset, not lastCenterX/Y, so a later recenter or zoom step restores
		// the stored center.
		screenOffset.tileOffset.y -= cameraPanSpeed * delta;
		EventBus.fire(new CameraMovedEvent());
	}
	
	public void moveCameraLeft(double delta)
	{
		screenOffset.tileOffset.x += cameraPanSpeed * delta;
		EventBus.fire(new CameraMovedEvent());
	}
	
	public void moveCameraRight(double delta)
	{
		screenOffset.tileOffset.x -= cameraPanSpeed * delta;
		EventBus.fire(new CameraMovedEvent());
	}
	
	public void moveCameraUp(double delta)
	{
		screenOffset.tileOffset.y += cameraPanSpeed * delta;
		EventBus.fire(new CameraMovedEvent());
	}
	
	private void recalculateScreenOffset()
	{
		final int screenWidth = gameManager.getScreenWidth();
		final int screenHeight = gameManager.getScreenHeight();
		// Centering on tile 150 pins 150.5, the middle of that tile, to the screen center.
		final double correctionX = 0.5;
		final double correctionY = 0.5;
		screenOffset.initialize(lastCenterX + correctionX, lastCenterY + correctionY, screenWidth / 2.0, screenHeight / 2.0);
	}
	
	public Vector2D getCenterTileDouble()
	{
		int screenWidth = gameManager.getScreenWidth();
		int screenHeight = gameManager.getScreenHeight();
		final Vector2D tile = screenOffset.pixelToTile(screenWidth / 2.0, screenHeight / 2.0, tileSize);
		return tile;
	}
	
	public MapPosition getCenterTile()
	{
		final Vector2D tile = getCenterTileDouble();
		return new MapPosition(tile);
	}
	
	/**
	 * Recalculates unconditionally so that screen size changes take effect; the centerCamera call
	 * then sees an unchanged center and returns.
	 */
	public void recenterCamera()
	{
		recalculateScreenOffset();
		centerCamera(lastCenterX, lastCenterY);
	}
	
	public void setTileSizes()
	{
		tileSize       = zoomSettings.zoomLevels[zoomLevel];
		// tileSize 32 gives 16, 8 and 4, and tileCustom round(4 + 2.67) = 7.
		halfTileSize   = (int) Math.round(tileSize / 2.0);
		quarterTileSize = (int) Math.round(tileSize / 4.0);
		eightTileSize  = (int) Math.round(tileSize / 8.0);
		tileCustom     = (int) Math.round(tileSize / 8.0 + tileSize / 12.0);
	}
	
	public int totalZoomLevels()
	{
		return zoomSettings.zoomLevels.length;
	}
	
	public int getTileSizeAtZoomLevel(int zoomLevel)
	{
		return zoomSettings.zoomLevels[zoomLevel];
	}
	
	public void zoomIn()
	{
		// At the last level only the offset is rebuilt, and an event fires only if tile (0, 0)
		// moved, e.g. after panning or a screen resize.
		if (zoomLevel >= zoomSettings.zoomLevels.length - 1)
		{
			final Vector2D offsetBefore = getMapOffset();
			recenterCamera();
			final Vector2D offsetAfter = getMapOffset();
			if (!offsetBefore.equals(offsetAfter)) EventBus.fire(new CameraMovedEvent());
			return;
		}
		// The pin keeps the same center tile, so the center stays fixed on screen while the tile
		// size changes.
		++zoomLevel;
		setTileSizes();
		recenterCamera();
		EventBus.fire(new CameraZoomedEvent());
	}
	
	public void zoomOut()
	{
		if (zoomLevel <= 0)
		{
			final Vector2D offsetBefore = getMapOffset();
			recenterCamera();
			final Vector2D offsetAfter = getMapOffset();
			if (!offsetBefore.equals(offsetAfter)) EventBus.fire(new CameraMovedEvent());
			return;
		}
		--zoomLevel;
		setTileSizes();
		recenterCamera();
		EventBus.fire(new CameraZoomedEvent());
	}
	
	public boolean isZoomedOut()
	{
		// Uses the constant ZoomLevelCount, not zoomLevels.length.
		return this.zoomLevel != ZoomSettings.ZoomLevelCount - 1;
	}
	
	/**
	 * Ratio against the size at index ZoomLevelCount - 1, truncated: with a reference of 32 and a
	 * current size of 16, x 10 gives 5.
	 */
	public int convertPixelToScale(double x)
	{
		if (zoomLevel == ZoomSettings.ZoomLevelCount - 1) return (int) x;
		final int defaultSize = zoomSettings.zoomLevels[ZoomSettings.ZoomLevelCount - 1];
		final int currentSize = tileSize;
		return (int)(x * ((double) currentSize / defaultSize));
	}
}
