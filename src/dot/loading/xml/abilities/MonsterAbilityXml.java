/*
 * Describes one monster ability as read from XML. Optional numbers and flags are boxed and stay
 * null when absent, but cooldown and chanceToUse are primitives and read as 0 when missing.
 * Attacks, self effects and requirements come as wrapped lists, and specialTargeting may hold a
 * typed targeting block.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class MonsterAbilityXml implements Serializable {

	private static final long serialVersionUID = -4768292525297773176L;
	
	public Integer range;
	
	public Integer minimumDistance;
	
	public Boolean isPlayerOnly;

	public Boolean isCreatureOnly;
	
	public Boolean requiresInPlayerView;
	
	public Boolean requiresTarget;
	
	/**
	 * Unlike the other lists, this one names both the wrapper <nonTargetEffects> and each item
	 * <nonTargetEffect>.
	 */
	@JacksonXmlElementWrapper(localName="nonTargetEffects")
	@JacksonXmlProperty(localName="nonTargetEffect")
	public String[] nonTargetEffects;
	
	public String name;
	
	public String changeSprite;
	
	public String key;
	
	public String abilitySoundPack;

	public int cooldown;
	
	public Double cost;
	
	public double chanceToUse;
	
	public Integer maximumSelfHealth;
	
	public Boolean hideHitSplash;
	
	public Boolean isLunge;
	
	public Boolean isSwap;
	
	public Boolean endTurn;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="attacks")
	public AttackXml[] attacks;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="selfEffects")
	public String[] selfEffects;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="requirements")
	public RequirementXml[] requirements;
	
	public MonsterAbilitySpecialTargetingXml specialTargeting;
	
	public String tags;

	public String chanceToUseCalculator;
}
