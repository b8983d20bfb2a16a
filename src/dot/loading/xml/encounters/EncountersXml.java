/*
 * Top-level list of encounters; each repeated "encounter" element becomes one EncounterXml under
 * an "encounters" root.
 */
package dot.loading.xml.encounters;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "encounters")
public class EncountersXml implements Serializable {
	private static final long serialVersionUID = 402759784389499469L;
	
	@JacksonXmlProperty(localName = "encounter")
	public EncounterXml[] encounters;
	
}
