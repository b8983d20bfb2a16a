/*
 * Settings for a cave-rooms placement: the room selection and rooms values stay unparsed strings,
 * and the ParamXml entries sit inside a params wrapper, null when absent.
 */
package dot.loading.xml.dungeonRoomPlacements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

public class CaveRoomsAlgorithmXml implements Serializable {
	private static final long serialVersionUID = -6290605997693708136L;

	public String roomSelection;
	public String rooms;

	/**
	 * Boxed, so an absent element stays null.
	 */
	public Boolean addStairs;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "params")
	public ParamXml[] params;
}
