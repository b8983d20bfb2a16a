/*
 * Settings for a feature that acts as a trap: effect scripts plus optional flags and a range.
 */
package dot.loading.xml.features;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dalrovel.StringUtils;

import java.io.Serializable;

/**
 * Boxed fields stay null when absent, so the trap keeps its defaults.
 */
public class FeatureTrapDetailsXml implements Serializable {
	private static final long serialVersionUID = -3079054228287630983L;

	/**
	 * Effect scripts sit in an effects wrapper; the custom serializer affects only writing, and
	 * reading keeps each string as given.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "effects")
	@JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] effects;

	public Boolean onceOnly;
	public Boolean alwaysVisible;
	public Integer trapRange;
	/**
	 * Alignment stays a raw string, null when absent.
	 */
	public String alignment;
	public Boolean hideTrapPathHighlight;
}
