/*
 * Jackson XML data shape for the conditions of an unlock: boxed integer level, point and price
 * values, ability-requirement strings and a wrapped array of general requirement entries.
 */
package dot.loading.xml.unlockinfo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class UnlockRequirementsXml implements Serializable 
{
	private static final long serialVersionUID = -6269303909315532735L;

	/**
	 * Boxed Integer fields stay null when the element is absent, so a missing value can be told
	 * apart from zero.
	 */
	public Integer requiredLevel;
	public Integer requiredPoints;
	
	public Integer trainerPrice;
	public Integer worldlorePoints;
	public Integer mysticismPoints;
	public Integer philosophyPoints;
	
	public String requiresAbility;
	public String requiresAbilityAll;
	public String requiresAbilityAny;
	
	public String requires;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "requirements")
	public RequirementXml[] requirements;
}
