/*
 * Groups the weighted drop options of one room-selection layer, one entry per repeated
 * "dropOption" element.
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class RoomSelectionLayerXml implements Serializable {
	private static final long serialVersionUID = 13041423900993208L;

	@JacksonXmlProperty(localName = "dropOption")
	public RoomSelectionOptionXml[] dropOptions;

}
