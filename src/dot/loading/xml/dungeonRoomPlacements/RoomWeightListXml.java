/*
 * A named list of weighted room entries: the key identifies the list, and roomWeights, inside its
 * wrapper, stays null when absent.
 */
package dot.loading.xml.dungeonRoomPlacements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class RoomWeightListXml implements Serializable {
	private static final long serialVersionUID = 1059932758723021319L;

	public String key;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "roomWeights")
	public RoomWeightXml[] roomWeights;
}
