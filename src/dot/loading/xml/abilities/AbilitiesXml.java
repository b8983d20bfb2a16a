/*
 * Root of an abilities XML document: the <abilities> element, whose <ability> children fill the
 * abilities array, one AbilityXml each.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "abilities")
public class AbilitiesXml implements Serializable {

	private static final long serialVersionUID = -3159189760922569686L;

	@JacksonXmlProperty(localName="ability")
	public AbilityXml[] abilities;
}
