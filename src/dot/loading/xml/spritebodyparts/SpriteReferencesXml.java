/*
 * Jackson reads the spriteReferences element of a body part into this holder, which keeps its
 * stance and sprite pairs.
 */
package dot.loading.xml.spritebodyparts;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SpriteReferencesXml implements Serializable {
	private static final long serialVersionUID = -3412384631746237000L;
	
	/**
	 * Each spriteReference element becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "spriteReference")
	public SpriteReferenceXml[] spriteReferences;
	
}
