package dot.loading.xml.stancesprites;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class StanceSpriteItemXml implements Serializable {
	private static final long serialVersionUID = -6694235673540994813L;
	
	/**
	 * Each item pairs a stance key with a sprite; either stays null if omitted.
	 */
	public String stance;
	public String sprite;
	
}
