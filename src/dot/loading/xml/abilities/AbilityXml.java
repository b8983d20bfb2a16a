/*
 * Describes one ability as read from XML, the top object that the other ability types hang from.
 * Boxed fields such as cost and cooldown stay null when absent, so missing can be told apart from
 * zero. Requirements, status effects, attacks and extra texts come as wrapped XML lists. The
 * passive, toggle, stance, target, immediate, perk and unlock blocks are separate optional
 * objects, each null unless present.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.items.StatusEffectXml;
import dot.loading.xml.requirements.RequirementXml;
import dot.loading.xml.unlockinfo.UnlockInfoXml;

import java.io.Serializable;

public class AbilityXml implements Serializable {

	private static final long serialVersionUID = 578122778601136390L;
	
	public Boolean isSkillBonus;
	
	public Boolean hideHitSplash;
	
	public String clone;
	
	public Boolean isFriendly;
	
	public String name;
	
	public String key;
	
	public String skill;
	
	public String color;
	
	public String icon;
	
	public String tagline;
	
	public String description;
	
	public String type;
	
	public String subType;
	
	public String abilitySoundPack;
	
	public Boolean overridesAbilitiesDisabled;
	
	public Double cost;
	
	public String costCalculator;
	
	public String dynamicCost;
	
	public Integer cooldown;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="extraTexts")
	public String[] extraTexts;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="requirements")
	public RequirementXml[] requirements;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="statusEffects")
	public StatusEffectXml[] statusEffects;
	
	/**
	 * Each attack carries its own modifiers, debuffs, effects and per-target modifiers.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="attacks")
	public AttackXml[] attacks;

	public PassiveXml passiveInfo;
	
	public ToggleAbilityXml toggleInfo;
	
	public StanceAbilityXml stanceInfo;
	
	public TargetInfoXml targetInfo;

	public ImmediateInfoXml immediateInfo;

	public PerkInfoXml perkInfo;
	
	public UnlockInfoXml unlockInfo;

	public String tags;
}
