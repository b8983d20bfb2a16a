package dot.loading.xml.floors;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class FloorFillTilesXml implements Serializable {
	private static final long serialVersionUID = 5189830795575038973L;

	public String image;

	/**
	 * Filled from the fillTile elements; stays null when none are present.
	 */
	@JacksonXmlProperty(localName = "fillTile")
	public TileXml[] fillTiles;
}
