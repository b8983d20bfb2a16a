package dot.loading.xml.spritebodyparts;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SpriteReferenceXml implements Serializable {
	private static final long serialVersionUID = -4206656552990989944L;
	
	/**
	 * Each entry pairs a stance key with a sprite; either stays null if omitted.
	 */
	public String stance;
	public String sprite;
	
}
