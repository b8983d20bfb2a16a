/*
 * Holds a tile size for each zoom level plus a world scale, and copies the number of levels into a
 * static count each time an instance is built.
 */
package dot.camera;

public class ZoomSettings
{
	/**
	 * Static and shared by all instances, so the most recently built ZoomSettings overwrites it.
	 */
	public static int ZoomLevelCount = 2;

	public static final int ZOOMED_OUT_TILE_SIZE = 24;
	public static final int ZOOMED_IN_TILE_SIZE = 48;

	public int[] zoomLevels;
	public float worldScale;

	public ZoomSettings() {
		zoomLevels = new int[]{ ZOOMED_OUT_TILE_SIZE, ZOOMED_IN_TILE_SIZE };
		worldScale = 1;
		ZoomLevelCount = zoomLevels.length;
	}

	public ZoomSettings(int[] zoomLevels, float worldScale) {
		this.zoomLevels = zoomLevels;
		this.worldScale = worldScale;

		ZoomLevelCount = this.zoomLevels.length;
	}

	public int totalZoomLevels(){
		return zoomLevels.length;
	}

	public int getTileSizeAtZoomLevel(int zoomLevel) {
		return zoomLevels[zoomLevel];
	}
}
