/*
 * Reads sprite body part definitions from XML and registers each one as SpriteBodypartData in
 * SpriteBodypartBank. Each part gets a type and a physique by key, plus a list of stance
 * references. Each reference pairs a sprite image from ImageBank with a stance from StanceBank, so
 * sprites and stances must be loaded before this file.
 */
package dot.loading.fileloader;

import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;
import dot.data.spritebodyparts.StanceReference;
import dot.data.stances.StanceBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.spritebodyparts.SpriteBodypartXml;
import dot.loading.xml.spritebodyparts.SpriteBodypartsXml;
import dot.loading.xml.spritebodyparts.SpriteReferenceXml;

import dalrovel.StringUtils;

public class SpriteBodyPartsFileLoader implements IFileLoader {
	private String file;
	
	public SpriteBodyPartsFileLoader(String file) {
		this.file = file;
	}
	
	public String getFile() { return file; }
	
	public void load() {	
		SpriteBodypartsXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/"+file, SpriteBodypartsXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, SpriteBodypartsXml.class);
		}		
		loadSprites(data);
	}
	
	public void loadSprites(SpriteBodypartsXml spriteBodypartsXml) {
		// A document with no spriteBodyparts list stops the whole load, rather than registering
		// nothing.
		if(spriteBodypartsXml.spriteBodyparts == null) {
			throw new RuntimeException("Failed to load spritebodyparts.xml");
		}
		for(SpriteBodypartXml bodypartXml : spriteBodypartsXml.spriteBodyparts) {
			SpriteBodypartData newBodypart = new SpriteBodypartData(bodypartXml.key);
			newBodypart.type = SpriteBodypartType.get(bodypartXml.type);
			newBodypart.physique = SpriteBodypartPhysique.get(bodypartXml.physique);
			// A part without spriteReferences is still registered, with an empty list of stance
			// references.
			if(bodypartXml.spriteReferences != null) {
				for(SpriteReferenceXml spriteReferenceXml : bodypartXml.spriteReferences.spriteReferences) {
					StanceReference newStanceReference = new StanceReference();
					newStanceReference.sprite = ImageBank.instance.getSpriteImage(spriteReferenceXml.sprite);
					// The sprite key is stored alongside the resolved image, so each reference
					// still records which sprite it named.
					newStanceReference.spriteKey = spriteReferenceXml.sprite;
					newStanceReference.stance = StanceBank.instance.get(spriteReferenceXml.stance);
					newBodypart.stanceReferences.add(newStanceReference);
				}
			}			
			SpriteBodypartBank.instance.put(newBodypart.key, newBodypart);
		}
	}

}
