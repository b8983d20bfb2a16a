/*
 * Defines an encounter package by key with its weighted options; encounterRooms is a double that
 * reads as 0.0 when absent.
 */
package dot.loading.xml.encounterPackages;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class EncounterPackageXml implements Serializable {
	private static final long serialVersionUID = -3688847875225748629L;
	
	public String key;
	public double encounterRooms;
	@JacksonXmlProperty(localName = "encounterOptions")
	public EncounterOptionsXml encounterOptions;

}
