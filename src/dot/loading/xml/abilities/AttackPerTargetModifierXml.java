/*
 * Per-target modifier settings: text values for when to use them, what to execute against and what
 * to apply to, plus wrapped lists of modifiers, special modifiers and requirements. Both AttackXml
 * and PassiveXml hold this same block, so attacks and passives share one shape.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;
import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class AttackPerTargetModifierXml implements Serializable {

	private static final long serialVersionUID = 4078914350160727617L;
	
	public String whenToUse;
	
	public String executeAgainst;
	
	public String applyTo;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="modifiers")
	public ModifierXml[] modifiers;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="specialModifiers")
	public AttackSpecialModifierXml[] specialModifiers;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="requirements")
	public RequirementXml[] requirements;
}
