/*
 * Builds zoom-level image sets for sprites and registers them in the shared ImageBank. Load and
 * loadNice scale one source image once per zoom level, and pair a scaled normal image with each
 * level when NormalArt has one. loadFromRenderer instead asks an ImageBuilder to render each
 * level. The create methods load an image through Load, attach pixel offsets scaled by a world
 * scale, and store the result under its key. For direction-facing sprites they also store a
 * mirrored copy under the key plus "_left".
 */
package dalrovel.graphics;

import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.loading.xml.sprites.SpriteOffsetXml;
import dot.render.ImageBuilder;

import dalrovel.Utils;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class SpriteImage
{
	// Holds a sprite's images for each zoom level together with its key and offsets
	public BufferedImage[] images;
	public String key;

	public double offsetPixelsX = 0;
	public double offsetPixelsY = 0;

	@Override
	public String toString()
	{
		String string = key;
		// Offsets are appended only when either one is nonzero, e.g. key "tree" with offsets 3.0
		// and -1.5 gives "tree [3.0, -1.5]". Otherwise the key alone is returned, which is null if
		// no key was set.
		if (offsetPixelsX != 0 || offsetPixelsY != 0)
		{
			string = (key + " [" + offsetPixelsX + ", " + offsetPixelsY + "]");
		}
		return string;
	}

	public static SpriteImage Load(BufferedImage image, ZoomSettings zoomSettings, double xScale, double yScale)
	{
		int zoomLevels = zoomSettings.totalZoomLevels();

		SpriteImage zoomableImage = new SpriteImage();
		zoomableImage.images = new BufferedImage[zoomLevels];

		// NormalArt.of may yield null, in which case only the colour images are scaled.
		BufferedImage normal = NormalArt.of(image);

		for (int x = 0; x < zoomSettings.totalZoomLevels(); x++)
		{
			int tileSize = zoomSettings.getTileSizeAtZoomLevel(x);
			// Target size treats 24 as the base tile size: a 48-pixel-wide image at scale 1 and
			// tile size 12 becomes round(48 × 0.5) = 24 pixels.
			int xSize = (int)Math.round(xScale * image.getWidth() * (tileSize / 24.0));
			int ySize = (int)Math.round(yScale * image.getHeight() * (tileSize / 24.0));

			// Empty areas are filled with a fully transparent colour.
			zoomableImage.images[x] = GraphicsUtility.scaleImage(image, xSize, ySize, new Color(0, 0, 0, 0));
			if (normal != null)
			{
				NormalArt.pair(zoomableImage.images[x], GraphicsUtility.scaleImage(normal, xSize, ySize, new Color(0, 0, 0, 0)));
			}
		}

		return zoomableImage;
	}

	public static SpriteImage loadNice(BufferedImage image, ZoomSettings zoomSettings, double xScale, double yScale)
	{
		int zoomLevels = zoomSettings.totalZoomLevels();

		SpriteImage zoomableImage = new SpriteImage();
		zoomableImage.images = new BufferedImage[zoomLevels];

		BufferedImage normal = NormalArt.of(image);

		for (int x = 0; x < zoomSettings.totalZoomLevels(); x++)
		{
			int tileSize = zoomSettings.getTileSizeAtZoomLevel(x);
			int xSize = (int)Math.round(xScale * image.getWidth() * (tileSize / 24.0));
			int ySize = (int)Math.round(yScale * image.getHeight() * (tileSize / 24.0));

			// Sizing is the same as in Load; only the scaling call differs, and it takes no fill
			// colour.
			zoomableImage.images[x] = GraphicsUtility.scaleImageNice(image, xSize, ySize);
			if (normal != null)
			{
				NormalArt.pair(zoomableImage.images[x], GraphicsUtility.scaleImageNice(normal, xSize, ySize));
			}
		}

		return zoomableImage;
	}

	// so much redundancy
	public static void create(BufferedImage image, ZoomSettings zoomSettings, String key, SpriteOffsetXml offsetXml, SpriteOffsetXml offsetLeftXml, boolean directionFacing)
	{
		SpriteImage spriteImage = Load(image, zoomSettings, 1, 1);
		// XML offsets are in unscaled units and are multiplied by the zoom settings' world scale.
		spriteImage.offsetPixelsX = offsetXml.x * zoomSettings.worldScale;
		spriteImage.offsetPixelsY = offsetXml.y * zoomSettings.worldScale;
		spriteImage.key = key;
		ImageBank.instance.setSpriteImage(key, spriteImage);

		if (directionFacing)
		{
			BufferedImage leftImage = GraphicsUtility.flipHorizontal(image);
			// This runs before Load on leftImage, since Load looks up that image's normal art
			// through NormalArt.of.
			NormalArt.flipHorizontal(image, leftImage);

			SpriteImage spriteImageLeft = Load(leftImage, zoomSettings, 1, 1);
			// The left-facing copy takes its offsets from its own XML entry rather than deriving
			// them.
			spriteImageLeft.offsetPixelsX = offsetLeftXml.x * zoomSettings.worldScale;
			spriteImageLeft.offsetPixelsY = offsetLeftXml.y * zoomSettings.worldScale;
			spriteImageLeft.key = key + "_left";
			ImageBank.instance.setSpriteImage(key + "_left", spriteImageLeft);
		}
	}

	public static void create(BufferedImage image, ZoomSettings zoomSettings, String key, SpriteOffsetXml offsetXml, boolean directionFacing)
	{
		SpriteImage spriteImage = Load(image, zoomSettings, 1, 1);
		// Unlike the other overload, this one scales offsets by the global
		// GameSettings.worldScale.
		spriteImage.offsetPixelsX = offsetXml.x * GameSettings.worldScale;
		spriteImage.offsetPixelsY = offsetXml.y * GameSettings.worldScale;
		spriteImage.key = key;
		ImageBank.instance.setSpriteImage(key, spriteImage);

		if (directionFacing)
		{
			BufferedImage leftImage = GraphicsUtility.flipHorizontal(image);
			NormalArt.flipHorizontal(image, leftImage);

			SpriteImage spriteImageLeft = Load(leftImage, zoomSettings, 1, 1);

			double zoomedOutWidth = leftImage.getWidth(); //default zoom
			double zoomedOutOffset = -(offsetXml.x / 2.0);  //default zoom

			int zoomedOutTileSize = ZoomSettings.ZOOMED_OUT_TILE_SIZE; //defaultzoom
			// With image width W, XML offset x and tile size T this is T − W − x/2, and the
			// doubling below makes it 2T − 2W − x.
			double zoomedOutOffsetFlipped = -(zoomedOutWidth - zoomedOutOffset - zoomedOutTileSize);

			double standardOffsetFlipped = zoomedOutOffsetFlipped * 2;

			// The value is multiplied by 10, rounded to an int, passed through Utils.roundFive,
			// divided back by 10 and rounded to one decimal with Utils.round.
			double totalRounded = ( Utils.round(Utils.roundFive((int) Math.round(standardOffsetFlipped * 10)) / 10.0 , 1));

			spriteImageLeft.offsetPixelsX = totalRounded * GameSettings.worldScale;
			// Only the X offset is derived; Y is the same as the right-facing sprite's.
			spriteImageLeft.offsetPixelsY = offsetXml.y * GameSettings.worldScale;
			spriteImageLeft.key = key + "_left";
			ImageBank.instance.setSpriteImage(key + "_left", spriteImageLeft);
		}
	}

	public static SpriteImage loadFromRenderer(ZoomSettings zoomSettings, ImageBuilder builder)
	{
		int zoomLevels = zoomSettings.totalZoomLevels();

		SpriteImage zoomableImage = new SpriteImage();
		zoomableImage.images = new BufferedImage[zoomLevels];

		// Render one image for each zoomlevel
		for (int x = 0; x < zoomLevels; x++)
		{
			int tileSize = zoomSettings.getTileSizeAtZoomLevel(x);

			// The renderer's scale is relative to a 48-pixel tile, so tile size 24 renders at 0.5
			// and tile size 48 at 1.0.
			float scale = tileSize / 48f;

			BufferedImage bufferedImage = builder.execute(scale);

			zoomableImage.images[x] = bufferedImage;
		}

		return zoomableImage;
	}

	public SpriteImage copy()
	{
		SpriteImage clone = new SpriteImage();
		// The clone shares the same images array, so replacing an element in one also shows in the
		// other; only key and offsets are independent.
		clone.images = this.images;
		clone.key = this.key;
		clone.offsetPixelsX = this.offsetPixelsX;
		clone.offsetPixelsY = this.offsetPixelsY;
		return clone;
	}



}
