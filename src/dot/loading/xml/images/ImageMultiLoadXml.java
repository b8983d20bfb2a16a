package dot.loading.xml.images;

import dot.loading.xml.PositionXml;
import dot.loading.xml.VectorXml;

import java.io.Serializable;

/**
 * Cuts a grid of equally sized tiles out of one sheet.
 */
public class ImageMultiLoadXml implements Serializable {
	private static final long serialVersionUID = 6680571415873283564L;

	public PositionXml start;
	public PositionXml skip;

	public int width;
	public int height;
	public int tileRows;
	public int tileColumns;

	/**
	 * Primitives, so an absent flag reads as false.
	 */
	public boolean createSprites;
	public boolean createLeftFacingSprites;

	/**
	 * Both stay null when absent.
	 */
	public VectorXml spriteOffset;
	public VectorXml spriteOffsetLeft;
}
