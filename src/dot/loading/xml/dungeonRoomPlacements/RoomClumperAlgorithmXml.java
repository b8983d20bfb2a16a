/*
 * Room counts and weighted room lists for a room-clumper layout, with every count kept as unparsed
 * text.
 */
package dot.loading.xml.dungeonRoomPlacements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class RoomClumperAlgorithmXml implements Serializable {
	private static final long serialVersionUID = 1486177676010872031L;

	/**
	 * Amount ranges such as "2-4", kept as raw strings.
	 */
	public String smallRoomCount;
	/**
	 * Same range format as smallRoomCount; parsing happens outside this class, so a malformed
	 * range still loads here as a plain string.
	 */
	public String mediumRoomCount;
	public String largeRoomCount;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "smallRooms")
	public RoomWeightXml[] smallRooms;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "normalRooms")
	public RoomWeightXml[] normalRooms;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "largeRooms")
	public RoomWeightXml[] largeRooms;
}
