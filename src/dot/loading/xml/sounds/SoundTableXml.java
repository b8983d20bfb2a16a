/*
 * Jackson fills this holder from one sound table: its key and its nested options list.
 */
package dot.loading.xml.sounds;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SoundTableXml implements Serializable {
	private static final long serialVersionUID = -429381134469700277L;
	
	public String key;
	
	/**
	 * Read from the nested options element, which holds the option entries.
	 */
	@JacksonXmlProperty(localName = "options")
	public SoundTableOptionsXml options;
	
}
