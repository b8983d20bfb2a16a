/*
 * Jackson reads a stanceSprites XML document into this root holder, which keeps every stance
 * sprite entry, each with its item pairs, in one array.
 */
package dot.loading.xml.stancesprites;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
@JacksonXmlRootElement(localName = "stanceSprites")
public class StanceSpritesXml implements Serializable {
	private static final long serialVersionUID = 244629795123243582L;
	
	/**
	 * Each stanceSprite element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "stanceSprite")
	public StanceSpriteXml[] stanceSprites;

}
