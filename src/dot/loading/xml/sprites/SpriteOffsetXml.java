package dot.loading.xml.sprites;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SpriteOffsetXml implements Serializable {
	private static final long serialVersionUID = -136360921364619114L;
	
	/**
	 * Both coordinates are primitives, so a missing x or y reads as 0.0.
	 */
	public double x;
	public double y;
	
}
