/*
 * Jackson XML data shape for unlock settings: optional integer flags and sort hint, a nested
 * requirements block, a replaced name and a wrapped list of unlock effect strings.
 */
package dot.loading.xml.unlockinfo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class UnlockInfoXml implements Serializable 
{
	private static final long serialVersionUID = 6125294892309849998L;

	public Integer autoUnlock;
	public Integer autoDiscover;
	public UnlockRequirementsXml unlockRequirements;
	
	public String replaces;
	public Integer sortHint;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "unlockEffects")
	public String[] unlockEffects;
}
