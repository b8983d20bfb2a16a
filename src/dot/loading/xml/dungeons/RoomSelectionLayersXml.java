/*
 * Holds the ordered layers of a room selection, one per repeated "layer" element, nested under
 * RoomSelectionXml.layers.
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class RoomSelectionLayersXml implements Serializable {
	private static final long serialVersionUID = -8512223948734302475L;

	@JacksonXmlProperty(localName = "layer")
	public RoomSelectionLayerXml[] layers;

}
