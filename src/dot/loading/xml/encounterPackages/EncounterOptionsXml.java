/*
 * Holds the weighted encounter choices of one package, one entry per repeated "encounterOption"
 * element, nested under EncounterPackageXml.encounterOptions.
 */
package dot.loading.xml.encounterPackages;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "encounterOptions")
public class EncounterOptionsXml implements Serializable {
	private static final long serialVersionUID = 1937857178565910421L;

	@JacksonXmlProperty(localName = "encounterOption")
	public EncounterOptionXml[] encounterOptions;

}
