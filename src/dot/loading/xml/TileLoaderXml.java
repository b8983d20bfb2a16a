/*
 * Holds an image name, start and skip positions, width, height, row and column counts, and a flip
 * flag that stays null when absent.
 */
package dot.loading.xml;

import java.io.Serializable;

public class TileLoaderXml implements Serializable {

	private static final long serialVersionUID = -562084621353968437L;
	
	public String image;
	
	public PositionXml start;
	
	public PositionXml skip;
	
	public int width;
	
	public int height;
	
	public int tileRows;
	
	public int tileColumns;
	
	public Boolean flipHorizontal;
}
