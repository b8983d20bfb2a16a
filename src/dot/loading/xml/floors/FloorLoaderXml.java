package dot.loading.xml.floors;

import dot.loading.xml.PositionXml;

import java.io.Serializable;

/**
 * Cuts a grid of floor tiles out of one sheet image. Sizes and counts default to 0 when absent.
 */
public class FloorLoaderXml implements Serializable {
	private static final long serialVersionUID = 5448880664557426665L;

	public String image;

	public PositionXml start;
	public PositionXml skip;

	public int width;
	public int height;
	public int tileRows;
	public int tileColumns;
}
