/*
 * Same shape as FeatureInteractionXml, but for a feature's trigger component: immediate effects
 * and script strings, each list null when its wrapper is absent. ScriptStringSerializer applies
 * only when writing back to XML; on reading the scripts stay exactly as given.
 */
package dot.loading.xml.features;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;

import dalrovel.StringUtils;

import java.io.Serializable;

public class FeatureTriggerComponentXml implements Serializable {
	private static final long serialVersionUID = -3691096127563363082L;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "immediateEffects")
	public ImmediateEffectXml[] immediateEffects;

	/**
	 * Effect scripts, read as the strings given.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "effects")
	@JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] effects;
}
