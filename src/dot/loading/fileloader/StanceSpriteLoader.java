/*
 * Reads a stance sprite XML document and registers each entry in the shared stance sprite bank
 * under its key. Each entry maps a stance to a left and right sprite pair. With outside loading
 * on, the file is read from under "modules/"; otherwise it comes through the file cache using the
 * bare path. Sprites come from the image bank, so images must be loaded before this runs.
 */
package dot.loading.fileloader;

import dot.data.ImageBank;
import dot.data.LeftRightSprite;
import dot.data.debug.GameSettings;
import dot.data.stancesprites.StanceSpriteBank;
import dot.data.stancesprites.StanceSpriteData;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.stancesprites.StanceSpriteItemXml;
import dot.loading.xml.stancesprites.StanceSpriteXml;
import dot.loading.xml.stancesprites.StanceSpritesXml;

import dalrovel.StringUtils;

public class StanceSpriteLoader implements IFileLoader {
	private String file;

	public StanceSpriteLoader(String file) {
		this.file = file;
	}
	
	public StanceSpriteLoader() {}
	
	@Override
	public String getFile() {
		return file;
	}

	@Override
	public void load() {
		StanceSpritesXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, StanceSpritesXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, StanceSpritesXml.class);
		}
		
		for(StanceSpriteXml stanceSpriteXml : data.stanceSprites) {
			load(stanceSpriteXml);
		}
	}
	
	/**
	 * The right sprite uses the item's sprite name as is, and the left one adds "_left", so sprite
	 * "archer" yields "archer" and "archer_left".
	 */
	public void load(StanceSpriteXml stanceSpriteXml) {
		StanceSpriteData newStanceSprite = new StanceSpriteData();
		newStanceSprite.key = stanceSpriteXml.key;
		
		for(StanceSpriteItemXml item : stanceSpriteXml.items) {
			LeftRightSprite leftRightSprite = new LeftRightSprite();
			leftRightSprite.rightSprite = ImageBank.instance.getSpriteImage(item.sprite);
			leftRightSprite.leftSprite = ImageBank.instance.getSpriteImage(item.sprite + "_left");
			newStanceSprite.items.put(item.stance, leftRightSprite);
		}
				
		StanceSpriteBank.instance.put(newStanceSprite.key, newStanceSprite);
	}
}
