/*
 * Holds one monster definition as Jackson reads it from XML, from stats and flags through art,
 * behavior, loot, body parts and effect scripts. A monster can name another through clone and set
 * only the fields that differ. List fields use wrapper elements; the onTurn, spawn and death
 * effect strings are written back through ScriptStringSerializer.
 */
package dot.loading.xml.monsters;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;
import dot.loading.xml.ModifierXml;
import dot.loading.xml.SizeXml;

import dalrovel.StringUtils;

import java.io.Serializable;

/**
 * Every field is boxed or a reference, so anything the XML leaves out stays null and a cloned
 * monster keeps its inherited value.
 */
public class MonsterXml implements Serializable {
	private static final long serialVersionUID = 43208803210862252L;

	public String key;
	/**
	 * Key of an already loaded monster to copy.
	 */
	public String clone;

	public String name;
	public String description;
	public String defaultAttackName;

	/**
	 * Level and variation are kept apart from the other stats; variation is the only
	 * floating-point field.
	 */
	public Integer level;
	public Float variation;

	public Integer life;
	public Integer energy;
	public Integer speed;
	public Integer lineofsight;
	public Integer range;
	public Integer maxHuntRange;

	/**
	 * Comma-separated lists, or "none".
	 */
	public String traits;
	public String abilities;
	public String tags;

	public String zoomImage;
	public String spriteAttack;
	public String animation;

	public Boolean trapAware;
	public Boolean canSteal;
	public Boolean untargetable;
	public Boolean cannotBleed;
	public Boolean haltPathing;
	public Boolean startUnderground;

	/**
	 * A monster can carry an inline behavior, a behaviorPackage key, or neither; both fields are
	 * read independently.
	 */
	public MonsterBehaviorXml behavior;
	public String behaviorPackage;

	public String bones;
	public String alignment;
	public String monsterSoundPack;
	public String lootTable;

	public SizeXml size;

	/**
	 * Present only for monsters drawn from body part sprites; null otherwise.
	 */
	public MonsterHumanXml human;

	/**
	 * No localName on the wrapper, so both the wrapper and each entry are named onHitEffects.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "onHitEffects")
	public ImmediateEffectXml[] onHitEffects;

	/**
	 * This list and the spawn and death lists wrap single named elements and share the script
	 * serializer.
	 */
	@JacksonXmlElementWrapper(localName = "onTurnEffects")
	@JacksonXmlProperty(localName = "onTurnEffect")
	@JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] onTurnEffects;

	@JacksonXmlElementWrapper(localName = "spawnEffects")
	@JacksonXmlProperty(localName = "spawnEffect")
	@JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] spawnEffects;

	@JacksonXmlElementWrapper(localName = "deathEffects")
	@JacksonXmlProperty(localName = "deathEffect")
	@JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] deathEffects;

	/**
	 * Render modes wrap renderMode elements; each picks an animation or sprite key by its type.
	 */
	@JacksonXmlElementWrapper(localName = "renderModes")
	@JacksonXmlProperty(localName = "renderMode")
	public RenderModeXml[] renderModes;

	/**
	 * Like onHitEffects, the wrapper and each entry are both named modifiers.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "modifiers")
	public ModifierXml[] modifiers;
}
