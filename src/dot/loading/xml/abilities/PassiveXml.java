/*
 * Passive ability settings as read from XML: wrapped modifiers, debuffs applied on hit, trigger
 * strings, attack modifiers and an optional per-target block. When written out, each trigger
 * string goes through StringUtils.ScriptStringSerializer.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;

import dalrovel.StringUtils;

import java.io.Serializable;

public class PassiveXml implements Serializable {

	private static final long serialVersionUID = 908773489964700033L;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="modifiers")
	public ModifierXml[] modifiers;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="onHitDebuffs")
	public DebuffXml[] onHitDebuffs;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="triggers")
	@JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] triggers;
	
	/**
	 * The same block type AttackXml uses for its per-target modifiers.
	 */
	public AttackPerTargetModifierXml perTargetModifiers;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="attackModifiers")
	public AttackModifierXml[] attackModifiers;
}
