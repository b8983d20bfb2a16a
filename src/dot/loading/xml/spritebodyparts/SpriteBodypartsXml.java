/*
 * Jackson reads a spriteBodyparts XML document into this root holder, which keeps every body part
 * entry, each with its sprite references, in one array.
 */
package dot.loading.xml.spritebodyparts;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
@JacksonXmlRootElement(localName = "spriteBodyparts")
public class SpriteBodypartsXml implements Serializable {
	private static final long serialVersionUID = -127737539348820321L;
	
	/**
	 * Each spriteBodypart element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "spriteBodypart")
	public SpriteBodypartXml[] spriteBodyparts;

}
