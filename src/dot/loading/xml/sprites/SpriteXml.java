package dot.loading.xml.sprites;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SpriteXml implements Serializable {
	private static final long serialVersionUID = 7099510902237854696L;

	public String key;
	public String image;
	/**
	 * A missing offset stays null, while a missing directionFacing or flipHorizontal reads as
	 * false.
	 */
	public SpriteOffsetXml offset;
	public boolean directionFacing;
	public boolean flipHorizontal;

}
