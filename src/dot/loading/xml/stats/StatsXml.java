/*
 * Jackson reads a stats XML document into this root holder, which keeps every stat definition in
 * one array.
 */
package dot.loading.xml.stats;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
@JacksonXmlRootElement(localName = "stats")
public class StatsXml implements Serializable {
	private static final long serialVersionUID = 1855014303644332372L;
	
	/**
	 * Each stat element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "stat")
	public StatXml[] stats;

}
