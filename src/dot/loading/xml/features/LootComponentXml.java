/*
 * Loot settings for a feature: a loot table key, an open sound, closeEffects and an optional
 * refresh rule with its own requirements.
 */
package dot.loading.xml.features;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;
import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class LootComponentXml implements Serializable {
	private static final long serialVersionUID = -4944440698126738912L;

	public String lootTable;
	public String openSound;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "closeEffects")
	public ImmediateEffectXml[] closeEffects;

	/**
	 * Boxed, so a missing refresh interval stays null.
	 */
	public Integer refreshHours;

	/**
	 * Refresh requirements sit in their own wrapper, separate from closeEffects; both arrays stay
	 * null when their wrappers are absent.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "refreshRequirements")
	public RequirementXml[] refreshRequirements;
}
