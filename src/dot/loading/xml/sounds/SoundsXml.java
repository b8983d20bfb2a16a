/*
 * Jackson reads a sounds XML document into this root holder, which keeps the sound entries in one
 * array.
 */
package dot.loading.xml.sounds;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
@JacksonXmlRootElement(localName = "sounds")
public class SoundsXml implements Serializable {
	private static final long serialVersionUID = -275826451281965639L;
	
	/**
	 * Each sound element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "sound")
	public SoundXml[] sounds;
}
