package dot.loading.xml.dreams;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "dreams")
public class DreamsXml implements Serializable {
	private static final long serialVersionUID = -6992246401376385080L;

	/**
	 * Each dream element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "dream")
	public DreamXml[] dreams;
}
