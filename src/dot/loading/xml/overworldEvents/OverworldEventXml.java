/*
 * Holds one overworld event read from XML: its text, level bounds, base weighting, valid biomes,
 * immediate effects and weighting modifiers, plus optional faction information. Boxed and
 * reference fields stay null when their element is absent.
 */
package dot.loading.xml.overworldEvents;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;

import java.io.Serializable;

public class OverworldEventXml implements Serializable {
	private static final long serialVersionUID = -6324346807225836654L;

	public String key;

	public String text;

	/**
	 * Boxed, so absent values stay null and the event keeps its defaults.
	 */
	public Integer minimumLevel;
	public Integer maximumLevel;
	public Double weighting;

	/**
	 * Comma-separated biome names.
	 */
	public String validBiomes;

	/**
	 * No localName on the wrapper, so both the wrapper and each entry are named immediateEffects.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "immediateEffects")
	public ImmediateEffectXml[] immediateEffects;

	/**
	 * Danger-level modifiers wrap weightingModifier elements; faction influence modifiers live
	 * under factionInfo instead.
	 */
	@JacksonXmlElementWrapper(localName = "weightingModifiers")
	@JacksonXmlProperty(localName = "weightingModifier")
	public OverworldEventModifierXml[] weightingModifiers;

	public OverworldEventFactionInfoXml factionInfo;
}
