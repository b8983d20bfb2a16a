package dot.loading.xml.mapgenEventDefinitions;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import dot.loading.xml.mapgenInstructions.MapgenInstructionXml;

import java.io.Serializable;

/**
 * Each definition is read with the same shape as a mapgen instruction; only its key and events
 * are used.
 */
@JacksonXmlRootElement(localName = "mapgenEventDefinitions")
public class MapgenEventDefinitionsXml implements Serializable {
	private static final long serialVersionUID = -7263402648869126799L;

	/**
	 * Each mapgenEventDefinition element becomes one array entry, and the array stays null when
	 * none appear.
	 */
	@JacksonXmlProperty(localName = "mapgenEventDefinition")
	public MapgenInstructionXml[] mapgenEventDefinitions;
}
