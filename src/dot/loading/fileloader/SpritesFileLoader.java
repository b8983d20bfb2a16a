/*
 * Reads sprite definitions from XML and turns each one into a SpriteImage built with the loader's
 * ZoomSettings. Each sprite's source image must already be in ImageBank. A missing image stops
 * loading with an exception that names both the sprite and the image.
 */
package dot.loading.fileloader;

import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.sprites.SpriteOffsetXml;
import dot.loading.xml.sprites.SpriteXml;
import dot.loading.xml.sprites.SpritesXml;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.SpriteImage;

import java.awt.image.BufferedImage;

public class SpritesFileLoader implements IFileLoader {
	private String file;
	private final ZoomSettings zoomSettings;
	
	public SpritesFileLoader(String file, ZoomSettings zoomSettings) {
		this.file = file;
		this.zoomSettings = zoomSettings;
	}
	
	/**
	 * Leaves file unset, for callers that pass XML straight to loadSprites or load.
	 */
	public SpritesFileLoader(ZoomSettings zoomSettings) {
		this.zoomSettings = zoomSettings;
	}
	
	public String getFile() { return file; }
	
	public void load() {
		SpritesXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/"+file, SpritesXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, SpritesXml.class);
		}		
		loadSprites(data);
	}

	public void loadSprites(SpritesXml spritesXml) {
		for(SpriteXml sprite : spritesXml.sprites) {					
			load(sprite);
		}
	}
	
	public void load(SpriteXml sprite) {
		BufferedImage image = ImageBank.instance.getImageSafe(sprite.image);
		if(image == null) {
			throw new RuntimeException("Failed to load sprite " + sprite.key + ".  Missing image " + sprite.image + ".");
		}
		// Flipping happens before SpriteImage.create, so the sprite is built from the mirrored
		// image.
		if(sprite.flipHorizontal) {
			image = GraphicsUtility.flipHorizontal(image);
		}
		// A missing offset is filled in as (0, 0) on the XML object itself, so the same SpriteXml
		// object carries that default afterwards.
		if(sprite.offset == null) {
			sprite.offset = new SpriteOffsetXml();
			sprite.offset.x = 0;
			sprite.offset.y = 0;
		}
		SpriteImage.create(image, zoomSettings, sprite.key, sprite.offset, sprite.directionFacing);
		
	}
}
