package dot.loading.xml.floors;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class FloorEdgeTilesXml implements Serializable {
	private static final long serialVersionUID = -7727713980828874798L;

	public String image;

	/**
	 * Filled from the edgeTile elements; stays null when none are present.
	 */
	@JacksonXmlProperty(localName = "edgeTile")
	public TileXml[] edgeTiles;
}
