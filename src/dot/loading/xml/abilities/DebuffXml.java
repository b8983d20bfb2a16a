/*
 * Describes a debuff as read from XML: turns, name, type, icon, color, key and description, plus
 * wrapped lists of effect strings for each turn, when attacked and when attacking, and wrapped
 * modifiers. turns is a primitive and reads as 0 when missing, while hasTurns and allowMany stay
 * null. PassiveXml lists these under onHitDebuffs.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;

import java.io.Serializable;

public class DebuffXml implements Serializable {

	private static final long serialVersionUID = -7941687989650287306L;

    public int turns;
    public String name;
    public String type;
    public String icon;

    @JacksonXmlElementWrapper
    @JacksonXmlProperty(localName="turnEffects")
    public String[] turnEffects;
    
    @JacksonXmlElementWrapper
    @JacksonXmlProperty(localName="onAttackedEffects")
    public String[] onAttackedEffects;
    
    @JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="onAttackEffects")
	public String[] onAttackEffects;
    
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="modifiers")
	public ModifierXml[] modifiers;

	public String color;

	public String key;
	
	public String description;
	
	public Boolean hasTurns;
	
	public Boolean allowMany;

	public String overSprite;

	public String overTopAnimationKey;
	
}
