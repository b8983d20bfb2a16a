package dot.loading.xml.images;

import java.io.Serializable;

/**
 * One image entry. Without scale, multiLoad or tileXml the whole file becomes the image.
 */
public class ImageXml implements Serializable {
	private static final long serialVersionUID = -5726197362149292229L;

	public String name;
	public String file;

	/**
	 * Boxed, so an absent element stays null.
	 */
	public Boolean makeSprite;

	public ImageScaleXml scale;
	public ImageMultiLoadXml multiLoad;
	public ImageTileXml tileXml;
}
