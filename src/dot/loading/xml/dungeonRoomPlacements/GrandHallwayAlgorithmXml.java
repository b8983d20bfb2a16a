/*
 * Grid sizes, room limits and weighted room lists for a grand-hallway layout, read straight from
 * XML with no range checks.
 */
package dot.loading.xml.dungeonRoomPlacements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * Primitive sizes read as 0 when absent; boxed values stay null.
 */
public class GrandHallwayAlgorithmXml implements Serializable {
	private static final long serialVersionUID = 5128089983417420709L;

	public int hallwayGridSize;
	public int width;
	public int height;
	public int maxRooms;

	/**
	 * Boxed so a reader can tell an omitted option, which is null, from an explicit false or 0.
	 */
	public Boolean addDoors;
	public Integer hallwaySize;
	public Double connectivity;

	public Double smallRoomPercentage;
	public Double largeRoomPercentage;

	/**
	 * Three separate weighted room lists, one per size band, each in its own wrapper and null when
	 * that wrapper is absent.
	 */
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
