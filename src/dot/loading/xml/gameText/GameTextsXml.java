package dot.loading.xml.gameText;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "gameTexts")
public class GameTextsXml implements Serializable {
	private static final long serialVersionUID = 5907351756707878135L;

	/**
	 * Each gameText element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "gameText")
	public GameTextXml[] GameTexts;
}
