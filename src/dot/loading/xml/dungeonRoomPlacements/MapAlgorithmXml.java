/*
 * Names an algorithm by its type string and carries its ParamXml settings inside a params wrapper;
 * nothing here checks that the type is known.
 */
package dot.loading.xml.dungeonRoomPlacements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

public class MapAlgorithmXml implements Serializable {
	private static final long serialVersionUID = -553612668714423250L;

	public String type;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "params")
	public ParamXml[] params;
}
