package dot.loading.xml.images;

import java.io.Serializable;

/**
 * Names an image already in the bank and a whole-number factor to scale it by.
 */
public class ImageScaleXml implements Serializable {
	private static final long serialVersionUID = -2125328668071615548L;

	public String name;
	public int amount;
}
