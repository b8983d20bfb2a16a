/*
 * Holds a dungeon's ordered layers, one entry per repeated "layer" element, and is nested under
 * DungeonXml.layers.
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class DungeonLayersXml implements Serializable {
	private static final long serialVersionUID = -8119130793166625641L;

	@JacksonXmlProperty(localName = "layer")
	public DungeonLayerXml[] layers;

}
