/*
 * Root of a reputationZones document, mapping each reputationZone child element to one array
 * entry.
 */
package dot.loading.xml.reputation;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName="reputationZones")
public class ReputationZonesXml implements Serializable {

	/**
	 * An explicit id stops recompiled versions from breaking Java deserialization of saved copies.
	 */
	private static final long serialVersionUID = -4836703423959717019L;
	
	@JacksonXmlProperty(localName="reputationZone")
	public ReputationZoneXml[] reputationZones;

}
