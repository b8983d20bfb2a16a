/*
 * Jackson reads the options element of a sound table into this holder, which keeps that table's
 * option entries in one array.
 */
package dot.loading.xml.sounds;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
@JacksonXmlRootElement(localName = "options")
public class SoundTableOptionsXml implements Serializable {
	private static final long serialVersionUID = 6147219471746606528L;
	
	/**
	 * Each option element inside options becomes one entry, in document order.
	 */
	@JacksonXmlProperty(localName = "option")
	public SoundTableOptionXml[] options;
}
