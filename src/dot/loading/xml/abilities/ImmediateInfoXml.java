/*
 * Immediate ability settings as read from XML: a use-speed stat reference, XP gain, animation, use
 * time and a wrapped list of effect strings. When written out, each effect string goes through
 * StringUtils.ScriptStringSerializer rather than plain string output.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dalrovel.StringUtils;

import java.io.Serializable;

public class ImmediateInfoXml implements Serializable {

	private static final long serialVersionUID = 6194009025446073504L;

	public String useSpeedStatReference;
	
	public XpGainXml xpGain;
	
	public String animation;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "effects")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] effects;

	public AbilityUseTimeXml abilityUseTime;
}
