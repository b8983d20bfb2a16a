/*
 * Jackson fills this holder from one sprite body part entry: three string fields plus its list of
 * stance-to-sprite references.
 */
package dot.loading.xml.spritebodyparts;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SpriteBodypartXml implements Serializable {
	private static final long serialVersionUID = 460623820813337251L;
	
	public String type;
	public String key;
	public String physique;
	
	/**
	 * Read from the nested spriteReferences element.
	 */
	@JacksonXmlProperty(localName = "spriteReferences")
	public SpriteReferencesXml spriteReferences;
	
}
