/*
 * Jackson reads a soundTables XML document into this root holder, which keeps every sound table,
 * each with its own options, in one array.
 */
package dot.loading.xml.sounds;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
@JacksonXmlRootElement(localName = "soundTables")
public class SoundTablesXml implements Serializable {
	private static final long serialVersionUID = 1548781792336720624L;

	/**
	 * Each soundTable element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "soundTable")
	public SoundTableXml[] soundTables;

}
