package dot.loading.xml.floors;

import dot.loading.xml.images.ImageTileXml;

import java.io.Serializable;

/**
 * One floor tile: its id paired with its image tile. A missing id reads as 0.
 */
public class TileXml implements Serializable {
	private static final long serialVersionUID = -4311200481181214416L;

	public int id;
	public ImageTileXml tile;
}
