package dot.loading.xml.mapgenInstructions;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "mapgenInstructions")
public class MapgenInstructionsXml implements Serializable {
	private static final long serialVersionUID = -5268659757278961053L;

	/**
	 * Each mapgenInstruction element becomes one array entry, and the array stays null when none
	 * appear.
	 */
	@JacksonXmlProperty(localName = "mapgenInstruction")
	public MapgenInstructionXml[] mapgenInstructions;
}
