package dot.loading.xml.damagetypes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "damageTypes")
public class DamageTypesXml implements Serializable {
	private static final long serialVersionUID = -5829668771165621441L;

	/**
	 * Each damageType element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "damageType")
	public DamageTypeXml[] damageTypes;
}
