/*
 * Loads one wall texture per XML file. Its top and front tiles are cut out of two sheet images,
 * and each tile becomes a sprite at every zoom level. The texture is registered in the wall
 * texture bank, then each tile's per-zoom images are copied into the shared image cache tables. A
 * wall front translation named in the file maps each front's type to a display id, so that
 * translation bank must be filled first, as must the image bank.
 */
package dot.loading.fileloader;

import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.walls.WallFrontTranslationBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.images.ImageTileXml;
import dot.loading.xml.walls.WallFrontXml;
import dot.loading.xml.walls.WallFrontsXml;
import dot.loading.xml.walls.WallTopXml;
import dot.loading.xml.walls.WallTopsXml;
import dot.loading.xml.walls.WallXml;
import dot.render.ImageCache;
import dot.render.walls.WallFront;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;
import dot.render.walls.WallTop;

import dalrovel.StringUtils;
import dalrovel.graphics.NormalArt;
import dalrovel.graphics.SpriteImage;

import java.awt.image.BufferedImage;

public class WallsFileLoader implements IFileLoader {
	private final String file;
	private final ZoomSettings zoomSettings;

	public WallsFileLoader(String file, ZoomSettings zoomSettings) {
		this.file = file;
		this.zoomSettings = zoomSettings;
	}

	@Override
	public String getFile() {
		return file;
	}

	@Override
	public void load() {
		WallXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, WallXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, WallXml.class);
		}
		
		loadWall(data);
	}
	
	public void loadWall(WallXml wallXml) {
		WallTexture wallTexture = new WallTexture();
		wallTexture.key = wallXml.key;
		if(wallXml.hideUnexplored != null) {
			wallTexture.hideUnexplored = wallXml.hideUnexplored;
		}
		// The XML id is narrowed to a byte and feeds the cache slot computation in prepareCache.
		wallTexture.id = (byte)wallXml.id;
		
		//Wall tops
		WallTopsXml wallTopsXml = wallXml.walltops;
		
		//Get image
		BufferedImage wallTopImage = ImageBank.instance.getImage(wallTopsXml.image);
		
		for(WallTopXml wallTopXml: wallTopsXml.walltops) {
			WallTop wallTop = new WallTop();
			wallTop.id = wallTopXml.id;
			
			ImageTileXml tileXml = wallTopXml.tile;
			// Each tile is cut from the sheet by its x, y, width and height.
			BufferedImage image = NormalArt.subImage(wallTopImage, tileXml.x, tileXml.y, tileXml.width, tileXml.height);
			wallTop.image = SpriteImage.Load(image, zoomSettings, 1.0, 1.0);
			
			wallTexture.wallTops.add(wallTop);
		}
		
		//Wall fronts
		WallFrontsXml wallFrontsXml = wallXml.wallfronts;
		
		//Get image
		BufferedImage wallFrontImage = ImageBank.instance.getImage(wallFrontsXml.image);
		
		// Set before the front loop, because every front's display type is looked up through this
		// translation.
		wallTexture.wallFrontTranslation = WallFrontTranslationBank.instance.get(wallFrontsXml.wallFrontTranslation);
		
		for(WallFrontXml wallFrontXml: wallFrontsXml.wallfronts) {
			WallFront wallFront = new WallFront();
			wallFront.displayType = wallTexture.wallFrontTranslation.getWallId(wallFrontXml.type);
			
			ImageTileXml tileXml = wallFrontXml.tile;
			BufferedImage image = NormalArt.subImage(wallFrontImage, tileXml.x, tileXml.y, tileXml.width, tileXml.height);
			wallFront.image = SpriteImage.Load(image, zoomSettings, 1.0, 1.0);
			
			wallTexture.wallFronts.add(wallFront);
		}
		
		WallTextureBank.instance.set(wallTexture);
		
		//Prepare the cache for the wall texture
		prepareCache(wallTexture);
	}

	/**
	 * Slots are derived from the texture id. Tops use id * 100 + top id, so texture 3 with top 7
	 * lands in slot 307. Fronts use id * 20 + display type, so texture 3 with display type 5 lands
	 * in slot 65. Each zoom level from 0 to ZoomLevelCount - 1 gets its own image in the same
	 * slot.
	 */
	private void prepareCache(WallTexture wallTexture) {
		final BufferedImage[][] topCache = ImageCache.wallTops;
		final BufferedImage[][] frontCache = ImageCache.wallFronts;
		
		//Wall tops
		for(WallTop wallTop : wallTexture.wallTops) {
			short id = (short) (wallTexture.id * 100 + wallTop.id);
			for(int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
				topCache[zoomLevel][id] = wallTop.image.images[zoomLevel];
			}
		}
		
		//Wall fronts
		for(WallFront wallFront : wallTexture.wallFronts) {
			short id = (short) (wallTexture.id * 20 + wallFront.displayType);
			for(int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
				frontCache[zoomLevel][id] = wallFront.image.images[zoomLevel];
			}
		}
	}
}
