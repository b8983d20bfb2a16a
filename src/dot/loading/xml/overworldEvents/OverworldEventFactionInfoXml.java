/*
 * Holds the faction part of an overworld event read from XML: a faction key and the weighting
 * modifiers applied by that faction's influence.
 */
package dot.loading.xml.overworldEvents;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class OverworldEventFactionInfoXml implements Serializable {
	private static final long serialVersionUID = 2095528622438570280L;

	/**
	 * Faction key.
	 */
	public String faction;

	/**
	 * Each weightingModifier element inside the weightingModifiers wrapper becomes one entry; the
	 * array stays null when the wrapper is absent.
	 */
	@JacksonXmlElementWrapper(localName = "weightingModifiers")
	@JacksonXmlProperty(localName = "weightingModifier")
	public OverworldFactionEventModifierXml[] weightingModifiers;
}
