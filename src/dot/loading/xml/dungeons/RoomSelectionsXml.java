/*
 * Top-level list of room selections; each repeated "roomSelection" element becomes one
 * RoomSelectionXml, and the root element shares that name.
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "roomSelection")
public class RoomSelectionsXml implements Serializable {
	private static final long serialVersionUID = 8672738792498782734L;
	
	@JacksonXmlProperty(localName = "roomSelection")
	public RoomSelectionXml[] roomSelections;
	
}
