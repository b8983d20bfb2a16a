/*
 * One reputation effect read from XML. It holds display text plus modifier lists under separate
 * enable and disable groups, and trigger keys that exist only for enabling.
 */
package dot.loading.xml.reputation;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;

import java.io.Serializable;

public class ReputationEffectXml implements Serializable {

	private static final long serialVersionUID = -2220849213181144955L;
	
	public String key;
	public String category;
	public String description;
	public String display;
	public String tooltip;
	
	/**
	 * Each modifier list sits inside its own wrapper element. A missing wrapper leaves the array
	 * null.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="enableModifiers")
	public ModifierXml[] enableModifiers;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="disableModifiers")
	public ModifierXml[] disableModifiers;
	
	/**
	 * Triggers are plain string keys.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="enableTriggers")
	public String[] enableTriggers;

}
