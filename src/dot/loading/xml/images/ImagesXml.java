package dot.loading.xml.images;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "images")
public class ImagesXml implements Serializable {
	private static final long serialVersionUID = 2110343630136858895L;

	/**
	 * Each image element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "image")
	public ImageXml[] images;
}
