package dot.loading.xml.floors;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class FloorTransitionTilesXml implements Serializable {
	private static final long serialVersionUID = 7942788837690760887L;

	public String image;

	/**
	 * Filled from the transitionTile elements; stays null when none are present.
	 */
	@JacksonXmlProperty(localName = "transitionTile")
	public TileXml[] transitionTiles;
}
