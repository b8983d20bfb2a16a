package dot.loading.xml.floors;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * One floor texture. id and defaultEdgeTile are primitives and read as 0 when absent; each tile
 * section stays null when absent.
 */
@JacksonXmlRootElement(localName = "floor")
public class FloorXml implements Serializable {
	private static final long serialVersionUID = 2166436394280637094L;

	public String key;
	public int id;
	public int defaultEdgeTile;
	public String fillColor;

	public FloorLoaderXml loader;

	public FloorEdgeTilesXml edgeTiles;
	public FloorFillTilesXml fillTiles;
	public FloorTransitionTilesXml transitionTiles;

	public FloorFootStepsXml footSteps;
}
