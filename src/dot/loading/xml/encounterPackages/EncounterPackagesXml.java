/*
 * Top-level list of encounter packages; each repeated "encounterPackage" element becomes one
 * EncounterPackageXml under an "encounterPackages" root.
 */
package dot.loading.xml.encounterPackages;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "encounterPackages")
public class EncounterPackagesXml implements Serializable {
	private static final long serialVersionUID = 5883847699304178050L;

	@JacksonXmlProperty(localName = "encounterPackage")
	public EncounterPackageXml[] encounterPackages;

}
