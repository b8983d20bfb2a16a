/*
 * Holds one weighted room entry as read from XML: a type string with its ParamXml settings, plus
 * its weight and limits.
 */
package dot.loading.xml.dungeonRoomPlacements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

/**
 * One weighted room decorator. weight and priority are boxed and stay null when absent.
 */
public class RoomWeightXml implements Serializable {
	private static final long serialVersionUID = 8500677703548948046L;

	public String type;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "params")
	public ParamXml[] params;

	public Double weight;
	public Integer priority;
	/**
	 * Unlike weight and priority, avoidance and the occurrence and size limits below are
	 * primitives, so an absent element reads as 0 rather than null.
	 */
	public double avoidance;

	public int minimumOccurrences;
	public int maximumOccurrences;

	public int minimumWidth;
	public int minimumHeight;
}
