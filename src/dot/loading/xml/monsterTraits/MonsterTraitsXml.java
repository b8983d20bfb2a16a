package dot.loading.xml.monsterTraits;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "traits")
public class MonsterTraitsXml implements Serializable {
	private static final long serialVersionUID = -8224906451125753047L;

	/**
	 * Each trait element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "trait")
	public MonsterTraitXml[] traits;
}
