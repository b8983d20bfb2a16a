/*
 * Describes one modifier as read from XML: a type, an amount, optional multiplier sources, an
 * optional conversion and wrapped requirements. Boxed fields stay null when absent, while amount
 * reads as 0.
 */
package dot.loading.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class ModifierXml implements Serializable {

	private static final long serialVersionUID = 4518302767682936026L;

	/**
	 * The no-argument constructor lets a deserializer create the object before it fills the public
	 * fields.
	 */
	public ModifierXml() {}
	
	public String type;
	
	public double amount;
	
	public String multiplier;
	
	public String multiplierStat;

	public String multiplierItem;

	public String multiplierStatusEffect;
	
	@Deprecated
	public String requiresAbility;
	
	@Deprecated
	public Boolean curseMultiply;
	
	public Boolean positiveOnly;
	
	public ModifierConversionXml modifierConversion;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="requirements")
	public RequirementXml[] requirements;
}
