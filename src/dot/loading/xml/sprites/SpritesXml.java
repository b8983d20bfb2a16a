/*
 * Jackson fills this holder with the sprite entries read from XML; it declares no root element
 * name.
 */
package dot.loading.xml.sprites;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class SpritesXml implements Serializable {
	private static final long serialVersionUID = -6800828089021919355L;

	/**
	 * Each sprite element becomes one entry.
	 */
	@JacksonXmlProperty(localName = "sprite")
	public SpriteXml[] sprites;
	
}
