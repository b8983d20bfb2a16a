/*
 * Jackson fills this holder from one stance sprite entry: a key and its list of stance and sprite
 * pairs.
 */
package dot.loading.xml.stancesprites;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class StanceSpriteXml implements Serializable {
	private static final long serialVersionUID = -3907375461494723922L;
	
	public String key;
	
	/**
	 * The element wrapper annotation makes Jackson read the entries from inside an enclosing items
	 * element.
	 */
	@JacksonXmlProperty(localName = "items")
	@JacksonXmlElementWrapper
	public StanceSpriteItemXml[] items;
	
}
