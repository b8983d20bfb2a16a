package dot.loading.xml.overworldEvents;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "overworldEvents")
public class OverworldEventsXml implements Serializable {
	private static final long serialVersionUID = 7503634757756705847L;

	/**
	 * Each overworldEvent element becomes one array entry, and the array stays null when none
	 * appear.
	 */
	@JacksonXmlProperty(localName = "overworldEvent")
	public OverworldEventXml[] overworldEvents;
}
