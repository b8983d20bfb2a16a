/*
 * Describes one attack within an ability as read from XML. count is a primitive, so an attack
 * without it reads as 0. Modifiers, debuffs and special modifiers come as wrapped lists of
 * objects, while tile, origin-tile, target and self effects are wrapped lists of plain strings.
 * The animation options are optional Booleans, and a nested per-target block can add further
 * modifiers.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;
import dot.loading.xml.items.StatusEffectXml;

import java.io.Serializable;

public class AttackXml implements Serializable {

	private static final long serialVersionUID = 6167890839010379416L;
	
	public int count;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="modifiers")
	public ModifierXml[] modifiers;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="debuffs")
	public StatusEffectXml[] debuffs;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="specialModifiers")
	public AttackSpecialModifierXml[] specialModifiers;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="tileEffects")
	public String[] tileEffects;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="originTileEffects")
	public String[] originTileEffects;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="targetEffects")
	public String[] targetEffects;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="selfEffects")
	public String[] selfEffects;
	
	public String animation;
	
	public Boolean hideWeaponAnimation;
	
	public Boolean singleAnimation;
	
	public AttackPerTargetModifierXml perTargetModifiers;
}
