/*
 * Describes one event read from XML; every field except effect is marked deprecated but is still
 * mapped.
 */
package dot.loading.xml.events;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

public class EventXml implements Serializable {
	private static final long serialVersionUID = -6659304105406416622L;

	@Deprecated
	public String type;
	
	/**
	 * The explicit wrapper reads param entries from inside an enclosing "params" element.
	 */
	@Deprecated
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "params")
	public ParamXml[] params;
	
	/**
	 * Boxed types leave chanceToOccur and everyFloor null when absent.
	 */
	@Deprecated
	public Double chanceToOccur;

	@Deprecated
	public String condition;

	public String effect;
	
	@Deprecated
	public String setFlag;
	@Deprecated
	public String ifNotFlag;
	
	@Deprecated
	public Boolean everyFloor;
}
