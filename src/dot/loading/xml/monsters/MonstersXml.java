package dot.loading.xml.monsters;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "monsters")
public class MonstersXml implements Serializable {
	private static final long serialVersionUID = 6863667737675537129L;

	/**
	 * Each monster element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "monster")
	public MonsterXml[] monsters;
}
