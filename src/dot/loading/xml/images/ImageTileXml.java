package dot.loading.xml.images;

import java.io.Serializable;

/**
 * A rectangle cut out of a sheet image. Missing values read as 0.
 */
public class ImageTileXml implements Serializable {
	private static final long serialVersionUID = 880928033018383512L;

	public int x;
	public int y;
	public int width;
	public int height;
}
