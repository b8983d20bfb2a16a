/*
 * Names a room selection by key and attaches its layered drop options through the "layers"
 * element.
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class RoomSelectionXml implements Serializable {
	private static final long serialVersionUID = 7320094353608173313L;
	
	public String key;
	@JacksonXmlProperty(localName = "layers")
	public RoomSelectionLayersXml layers;

}
